package DalroTro;

// Another name for ConfigReader, the string helpers, kept for the many lines that call it so.
public class TextUtil extends ConfigReader {
}
