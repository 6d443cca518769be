package DalroTro;

// The date window a date-window table is asked for: the bounds added to the statement (null: the statement's own) and the longest window in seconds.
public class RangeFilter {
  private final long window;
  private final String fromField;
  private final String toField;
  private final DateTime from;
  private final DateTime to;

  public RangeFilter(long window, String fromField, String toField) {
    // Without bounds both stay null, so the statement's own date conditions apply.
    this(window, fromField, toField, null, null);
  }

  public RangeFilter(long window, String fromField, String toField, DateTime from, DateTime to) {
    // Nothing is checked: a window of zero or less, or a from after to, is kept as given.
    this.window = window;
    this.fromField = fromField;
    this.toField = toField;
    this.from = from;
    this.to = to;
  }

  public long getWindow() { return window; }
  public String getFromField() { return fromField; }
  public String getToField() { return toField; }
  public DateTime getFrom() { return from; }
  public DateTime getTo() { return to; }
}
