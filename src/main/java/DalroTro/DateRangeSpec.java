package DalroTro;

// The date columns of a date-window table (from and to, which may be one column) and the longest window, in seconds, one request may ask for.
public class DateRangeSpec {
  private final String fromField;
  private final String toField;
  private final long maxRange;

  /**
   * Stored as given; nothing checks that the fields differ or that maxRange is positive.
   */
  public DateRangeSpec(String fromField, String toField, long maxRange) {
    this.fromField = fromField;
    this.toField = toField;
    this.maxRange = maxRange;
  }

  public String getFromField() { return fromField; }
  public String getToField() { return toField; }
  public long getMaxRange() { return maxRange; }
}
