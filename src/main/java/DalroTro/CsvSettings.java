package DalroTro;

// How a CsvResultReader splits a body: the delimiter (',' for CSV, tab for TSV) and whether the first line names the
// columns.
public class CsvSettings {
  public char delimiter = ',';
  public boolean hasHeader = true;
}
