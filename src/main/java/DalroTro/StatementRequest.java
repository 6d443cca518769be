package DalroTro;

// A statement to run on a cache target and how (mode 1: run once, as written); SqlCommand in the code.
public class StatementRequest {
  /**
   * The statement may hold text or a node, and getNode tells which.
   */
  private final SqlStatement statement;
  private final int mode;

  public StatementRequest(SqlStatement statement, int mode) {
    this.statement = statement;
    this.mode = mode;
  }

  public SqlStatement getStatement() {
    return statement;
  }

  public int getMode() {
    return mode;
  }
}
