package DalroTro;

// DROP TABLE for a cache target, as a statement node a dialect writes (SqlWriter); IF EXISTS when asked.
public class DropStatement extends BaseStatement {
  private TableName target;
  private boolean ifExists;

  public DropStatement(StatementContext context) {
    super(context);
  }

  public void setTable(TableName target) {
    this.target = target;
  }

  public TableName getTarget() {
    return target;
  }

  /**
   * Until this is called, ifExists is false.
   */
  public void setIfExists(boolean ifExists) {
    this.ifExists = ifExists;
  }

  public boolean isIfExists() {
    return ifExists;
  }

  @Override
  public Object clone() {
    // The copy refers to the same context and TableName as this statement.
    DropStatement copy = new DropStatement(context);
    copy.target = target;
    copy.ifExists = ifExists;
    return copy;
  }
}
