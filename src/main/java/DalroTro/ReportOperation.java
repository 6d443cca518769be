package DalroTro;

// A report handler (ReportDownloader): it fetches one report into the rows of its context, and takes the fields of a
// report read field by field (recordColumn per field, beginRowSet per line). The other row listener of the code,
// RowListener, is the JSON row mapper's.
public interface ReportOperation {
  String getDescription();

  /**
   * fetchReport leaves its rows in the context it is given.
   */
  void fetchReport(ServiceContext context) throws ProviderException;

  /**
   * Called once per field, after beginRowSet has started the line.
   */
  void recordColumn(String columnName);

  void beginRowSet();
}
