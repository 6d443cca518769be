package DalroTro;

// The EDI segment being validated: its document's id and name, and where each of its elements stands in its text.
public class WriteContext {
  private final String sourceId;
  private final String sourceName;
  private final String segment;
  private final char separator;
  /** The position of the composite whose components are validated in this context; 0 for the segment's own elements. */
  private int composite;

  public WriteContext(String sourceId, String sourceName, String segment, char separator) {
    this.sourceId = sourceId;
    this.sourceName = sourceName;
    this.segment = segment == null ? "" : segment;
    this.separator = separator;
  }

  public String getSourceId() {
    return sourceId;
  }

  public String getSourceName() {
    return sourceName;
  }

  /** The context of the components of the composite at the position: their errors are reported at the composite's place. */
  public WriteContext inComposite(int position) {
    WriteContext components = new WriteContext(sourceId, sourceName, segment, separator);
    components.composite = position;
    return components;
  }

  /** The offset in the segment's text where the element at the position starts (the text's length when it has fewer). */
  public int getStart(int position) {
    // Elements are counted by separators from 0. In "A+B+C" with '+', element 2 starts at 4 and
    // element 5 at 5, the text's length.
    int offset = 0;
    for (int i = 0; i < position; i++) {
      int next = segment.indexOf(separator, offset);
      if (next < 0) {
        return segment.length();
      }
      offset = next + 1;
    }
    return offset;
  }

  /** The offset where the element at the position ends. */
  public int getEnd(int position) {
    int start = getStart(position);
    // In "A+B+C", element 1 ends at 3, before the next separator. The last element ends at the
    // length.
    int next = segment.indexOf(separator, start);
    return next < 0 ? segment.length() : next;
  }

  /**
   * Checks a simple value against its type and reports what is wrong: a required value missing
   * (code 1), too short (4), too long (5), a number with other characters (6). Numbers are measured
   * without their sign and decimal point. A value without a type, or without a sink, is not checked.
   * In a composite's context the position is the component's: it is reported at the composite's position.
   */
  public static void writeComponent(WriteContext context, ErrorSink errors, SchemaType type, String value, int position, int componentPosition) {
    if (errors == null || type == null) {
      return;
    }
    // Inside a composite, the caller's position is the component's and moves to componentPosition.
    // The report points at the composite, so its offsets cover the composite's whole text.
    if (context.composite > 0) {
      componentPosition = position;
      position = context.composite;
    }
    String name = type.getName() + (componentPosition > 0 ? " (component " + componentPosition + ")" : "");
    String text = value == null ? "" : value;
    // An empty or null value is only checked for presence. An optional one passes without any
    // length check.
    if (text.isEmpty()) {
      if (!type.isOptional()) {
        report(context, errors, 12, "Component " + name + " is required, but it's missing.", "1", position);
      }
      return;
    }
    int length = text.length();
    if (type.isNumeric()) {
      // Only a leading minus is dropped, and only type R loses its decimal point: "-12.50" as R
      // counts 4 digits.
      String digits = text.startsWith("-") ? text.substring(1) : text;
      if (type.getDataType().equals("R") && digits.indexOf('.') >= 0) {
        digits = digits.substring(0, digits.indexOf('.')) + digits.substring(digits.indexOf('.') + 1);
      }
      // A value that is only a sign, or that holds a point in a type other than R, fails as
      // non-digits and is checked no further.
      if (digits.isEmpty() || !digits.chars().allMatch(Character::isDigit)) {
        report(context, errors, 16, "Component " + name + " holds characters that are not digits.", "6", position);
        return;
      }
      length = digits.length();
    }
    // At most one length error is reported, and "too short" takes precedence.
    if (length < type.getMinLength()) {
      report(context, errors, 14, "Component " + name + " is too short.", "4", position);
    } else if (length > type.getMaxLength()) {
      report(context, errors, 15, "Component " + name + " is too long.", "5", position);
    }
  }

  private static void report(WriteContext context, ErrorSink errors, int errorId, String text, String code, int position) {
    errors.report(errorId, text, context.getSourceId(), context.getSourceName(), "000", "8", code, position,
        context.getStart(position), context.getEnd(position));
  }
}
