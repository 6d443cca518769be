package DalroTro;

// Another name for ConfigReader, the string helpers, kept for the lines that call it so.
public class StringUtil extends ConfigReader {
}
