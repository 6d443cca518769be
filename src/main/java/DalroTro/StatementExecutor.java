package DalroTro;

// Runs a kind of statement: prepares a run, then executes it.
public interface StatementExecutor {
  /**
   * This runs before execute, and its result has the type execute takes as its plan.
   */
  ExecutionRequest prepare(ExecutionRequest request) throws Exception;

  ResultCursor execute(ExecutionRequest plan, ExecutionCallback handler, ConnectionSettings options) throws Exception;
}
