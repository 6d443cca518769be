package DalroTro;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

// Runs a statement of the driver's own SQL on the connection a handler works for (ReportDownloader's lookups in
// ReportTypes and ReportList, its EXECUTE RequestReport) and gives the rows of its result as items, one value per column.
public class QueryRunner {

  public static ConnectionSettings[] run(String sql, ProviderConnection connection) throws ProviderException {
    // Only a handler connection that is also a JDBC connection can run the statement; any other is
    // refused before anything is sent.
    if (!(connection instanceof java.sql.Connection)) {
      throw new ProviderException("rsb:query", "The statement needs an open connection: " + sql);
    }
    List<ConnectionSettings> rows = new ArrayList<ConnectionSettings>();
    try (Statement statement = ((java.sql.Connection) connection).createStatement()) {
      // A statement whose first result is an update count, not a result set, gives no rows instead
      // of an error.
      if (!statement.execute(sql)) return new ConnectionSettings[0];
      try (ResultSet result = statement.getResultSet()) {
        ResultSetMetaData meta = result.getMetaData();
        while (result.next()) {
          DataItem row = new DataItem();
          for (int column = 1; column <= meta.getColumnCount(); column++) {
            // Columns are keyed by label, so a SELECT alias becomes the item's name; SQL NULL
            // stays null.
            row.set(meta.getColumnLabel(column), result.getString(column));
          }
          rows.add(row);
        }
      }
    } catch (SQLException e) {
      throw new ProviderException("rsb:query", ConfigReader.getErrorMessage(e), e);
    }
    return rows.toArray(new ConnectionSettings[0]);
  }
}
