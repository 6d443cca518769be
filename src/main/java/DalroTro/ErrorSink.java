package DalroTro;

// Receives the errors found while an EDI document is validated, with their X12 syntax code and place in the text.
public interface ErrorSink {
  /** code: 1 required value missing, 4 too short, 5 too long, 6 invalid character; start and end: offsets in the segment. */
  void report(int errorId, String text, String sourceId, String sourceName, String segmentPosition, String level, String code, int position, int start, int end);
}
