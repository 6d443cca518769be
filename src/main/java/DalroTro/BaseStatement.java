package DalroTro;

// The base of the statement nodes of the syntax tree (tables, query text, report columns): the
// statement context they were parsed in and the table they name.
public abstract class BaseStatement implements Cloneable {
  protected StatementContext context;
  protected String tableName;
  protected TableReference table;

  protected BaseStatement(StatementContext context) {
    this.context = context;
  }

  public StatementContext getContext() {
    return context;
  }

  public String getTableName() {
    // An explicit tableName wins over the table's name; with neither set the name is null.
    return tableName != null ? tableName : table != null ? table.getName() : null;
  }

  /** Calls the visitor for this node. */
  public void accept(StatementVisitor visitor) throws Exception {
    visitor.visit(this);
  }

  /** Runs the node; nodes with nothing to run do nothing. */
  public void run(ExecutionCallback callback) throws Exception {
  }

  @Override
  public abstract Object clone();

  /**
   * The context and table reference are shared with the source, not copied.
   */
  protected void copyFrom(BaseStatement source) {
    this.context = source.context;
    this.tableName = source.tableName;
    this.table = source.table;
  }

  /** Flags the SQL writer takes for the node (SqlWriter.setFlags); none are defined, so 0. */
  public int getFlags() {
    return 0;
  }
}
