package DalroTro;

// How a CsvResultReader splits a body: the delimiter (',' for CSV, tab for TSV) and whether the first line names the
// columns.
public class CsvSettings {
  public char delimiter = ',';
  public boolean hasHeader = true;

  /** Settings with the delimiter's first character (a handler's "Delimiter" value: "\t" for TSV); ',' when it is empty. */
  public static CsvSettings of(String delimiter) {
    CsvSettings settings = new CsvSettings();
    // Only the first character counts: "||" gives '|'.
    if (delimiter != null && !delimiter.isEmpty()) settings.delimiter = delimiter.charAt(0);
    return settings;
  }
}
