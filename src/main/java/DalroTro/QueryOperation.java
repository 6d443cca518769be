package DalroTro;

// The statement kinds a query builder works for, under the names the provider code uses (SP is a stored procedure); they are StatementKind's values.
public final class QueryOperation {
  public static final StatementKind SELECT = StatementKind.SELECT;
  public static final StatementKind INSERT = StatementKind.INSERT;
  public static final StatementKind UPDATE = StatementKind.UPDATE;
  public static final StatementKind DELETE = StatementKind.DELETE;
  /**
   * SP maps to EXECUTE, the kind of a stored procedure call.
   */
  public static final StatementKind SP = StatementKind.EXECUTE;

  private QueryOperation() {
  }

  private QueryRequest statement;

  /** One statement as the operation of a batch (BulkUpdateHelper): its parsed statement and kind. */
  public QueryOperation(QueryRequest statement) {
    this.statement = statement;
  }

  public QueryRequest getStatement() {
    return statement;
  }

  public StatementKind getOperationType() {
    // Needs a statement; the kind is read on each call, so it follows the statement's kind as it
    // is now.
    return statement.getKind();
  }

  /** The kind's name, as error messages name the operation ("UPDATE"). */
  public String getName() {
    return statement.getKind().name();
  }
}
