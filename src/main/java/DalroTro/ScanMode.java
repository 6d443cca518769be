package DalroTro;

// The row scan AmazonRequest asks an XmlAggregateReader for (NONE unless EnableRowScan); the reader keeps every row's values either way.
public enum ScanMode {
  /**
   * The default; ALL changes only which rows are scanned.
   */
  NONE,
  ALL
}
