package DalroTro;

// Whether an XmlAggregateReader scans the rows for more columns than the first row holds.
public enum ScanMode {
  NONE,
  ALL
}
