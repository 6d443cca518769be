package DalroTro;

// The bounds of a date window that a statement's filters give (null where none is given).
public class DateBounds {
  private final String to;
  private final String from;

  /**
   * Note the order: to comes before from.
   */
  public DateBounds(String to, String from) {
    this.to = to;
    this.from = from;
  }

  public String getTo() { return to; }
  public String getFrom() { return from; }
  /**
   * An empty string counts as no bound, the same as null.
   */
  public boolean hasTo() { return !ConfigReader.isNullOrEmpty(to); }
  public boolean hasFrom() { return !ConfigReader.isNullOrEmpty(from); }
  public boolean hasAny() { return hasTo() || hasFrom(); }
}
