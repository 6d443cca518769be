package DalroTro;

// The table a column's DDL is written for (BaseDialect.buildColumnDdl).
public class DefinitionContext {
  private final TableName table;

  /**
   * Fixed at construction; there is no setter.
   */
  public DefinitionContext(TableName table) {
    this.table = table;
  }

  public TableName getTable() {
    return table;
  }
}
