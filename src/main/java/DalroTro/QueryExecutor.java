package DalroTro;

import java.util.ArrayList;
import java.util.List;

// Runs SQL text on a connection as the connection's own statements run (StatementFactory): the connection's executor (getExecutor) for statement requests and batches, and query for the rows of a SELECT as items.
public class QueryExecutor {
  private final ProviderConnection connection;

  public QueryExecutor(ProviderConnection connection) {
    this.connection = connection;
  }

  /** The rows of the SELECT as items: each column's text value under the column's name (NULL values left out). */
  public static ConnectionSettings[] query(String sql, ProviderConnection connection) throws ProviderException {
    ResultCursor rows = new QueryExecutor(connection).run(sql, 2);
    List<ConnectionSettings> items = new ArrayList<ConnectionSettings>();
    try {
      while (rows.next()) {
        DataItem item = new DataItem();
        for (int c = 0; c < rows.getColumns().length; c++) {
          // A NULL value is not set, so the item has no entry for that column rather than an empty
          // one.
          String value = rows.getDataValue(c).asString(null);
          if (value != null) item.set(rows.getColumns()[c].getName(), value);
        }
        // A row of only NULL values still adds an empty item, so there is one item per row.
        items.add(item);
      }
    } catch (java.sql.SQLException e) {
      throw ExceptionUtil.wrap(e);
    }
    return items.toArray(new ConnectionSettings[0]);
  }

  /** Runs the request's statement text (its mode as the statement's flags); the rows it gives. */
  public ResultCursor execute(ExecuteRequest request, ExecutionOptions options, int reserved) throws ProviderException {
    StatementRequest statement = request.getRequest();
    // options and reserved are not read; the statement's mode becomes its flags.
    return run(statement.getStatement().getSqlText(), statement.getMode());
  }

  /**
   * Runs a batch as a whole: an INSERT, UPDATE or DELETE on an API table goes to the service one request per row, so
   * the batch is Complete when the table allows that kind of statement.
   */
  public ExecutionResult execute(BatchRequest batch) throws ProviderException {
    QueryRequest statement = batch.getOperation().getStatement();
    // No statement or no target table, as for a SELECT, gives Incomplete.
    TableDefinition table = statement == null || statement.getTable() == null ? null
        : connection.getTableSchema(null, null, statement.getTable().getName(), false);
    boolean complete = table != null && ApiWriteStatement.allows(table, batch.getOperation().getOperationType());
    // Nothing is run here; the result only tells whether the batch can be taken as a whole.
    return new ExecutionResult(null, complete ? ExecutionStatus.Complete : ExecutionStatus.Incomplete);
  }

  private ResultCursor run(String sql, int flags) throws ProviderException {
    try {
      return new StatementFactory().create(connection, flags, sql).executeWith(null);
    } catch (Exception e) {
      throw ExceptionUtil.wrap(e);
    }
  }
}
