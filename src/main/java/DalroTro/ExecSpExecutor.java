package DalroTro;

import java.sql.SQLFeatureNotSupportedException;

// Runs a SELECT over a table-valued function (ExecSp); the parser reads no such table yet.
public class ExecSpExecutor implements StatementExecutor {
  public ExecSpExecutor(ProviderConnection connection, ConnectionSettings settings) {
  }

  @Override
  public ExecutionRequest prepare(ExecutionRequest request) {
    // Nothing to prepare: the request comes back as given.
    return request;
  }

  @Override
  public ResultCursor execute(ExecutionRequest plan, ExecutionCallback handler, ConnectionSettings options) throws Exception {
    // Every run throws SQLFeatureNotSupportedException, whatever plan, handler or options it gets.
    throw new SQLFeatureNotSupportedException("Table-valued functions are not supported yet.");
  }
}
