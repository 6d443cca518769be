package DalroTro;

// How EDI values are written: the separator between the components of a composite.
public class WriteOptions {
  /**
   * The character between a composite's components. It is final, so it is set once.
   */
  private final char separator;

  public WriteOptions(char separator) {
    this.separator = separator;
  }

  public char getSeparator() {
    return separator;
  }
}
