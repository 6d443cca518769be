package DalroTro;

// The statement kinds a query builder works for, under the names the provider code uses (SP is a stored procedure); they are StatementKind's values.
public final class QueryOperation {
  public static final StatementKind SELECT = StatementKind.SELECT;
  public static final StatementKind INSERT = StatementKind.INSERT;
  public static final StatementKind UPDATE = StatementKind.UPDATE;
  public static final StatementKind DELETE = StatementKind.DELETE;
  public static final StatementKind SP = StatementKind.EXECUTE;

  private QueryOperation() {
  }
}
