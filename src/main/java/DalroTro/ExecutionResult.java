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

  /**
   * Defaults to Complete, so the one-argument constructor gives a fully run result.
   */
  private ExecutionStatus status = ExecutionStatus.Complete;

  /** A result that tells how far its request was run (a connection executor's batch, QueryExecutor). */
  public ExecutionResult(ResultCursor cursor, ExecutionStatus status) {
    this(cursor);
    this.status = status;
  }

  public ExecutionStatus getStatus() {
    return status;
  }
}
