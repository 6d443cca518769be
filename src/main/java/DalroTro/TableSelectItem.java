package DalroTro;

// The select item '*' of one table, made in code (SelectBuilder): WildcardColumn with its table.
public class TableSelectItem extends WildcardColumn {
  private TableReference table;

  public TableSelectItem(TableReference table) {
    super(null);
    this.table = table;
  }

  public void setTable(TableReference table) {
    this.table = table;
  }

  @Override
  public TableReference getTable() {
    return table;
  }
}
