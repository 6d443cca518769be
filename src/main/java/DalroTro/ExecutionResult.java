package DalroTro;

// The rows a provider query gives for one table of a statement.
public class ExecutionResult implements QueryResult {
  private final ResultCursor cursor;

  public ExecutionResult(ResultCursor cursor) {
    this.cursor = cursor;
  }

  public ResultCursor getCursor() {
    return cursor;
  }
}
