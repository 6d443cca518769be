package DalroTro;

// Receives the result of a statement node that runs (BaseStatement.run).
public interface ExecutionCallback {
  /**
   * May throw any Exception; the interface sets no limit on it.
   */
  void completed(ResultCursor result) throws Exception;
}
