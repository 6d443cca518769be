package DalroTro;

// A child table's key column that is filled from its parent: the parent table and column, or a fixed list of values.
public class ParentKey {
  private final String column;
  private final String parentTable;
  private final String parentColumn;
  /**
   * The only mutable field; it stays null until setValues is called.
   */
  private String[] values;

  public ParentKey(String column, String parentTable, String parentColumn) {
    this.column = column;
    this.parentTable = parentTable;
    this.parentColumn = parentColumn;
  }

  public String getColumn() { return column; }
  public String getParentTable() { return parentTable; }
  public String getParentColumn() { return parentColumn; }
  /**
   * Returns the array itself, so changes to it change this key.
   */
  public String[] getValues() { return values; }
  public void setValues(String[] values) { this.values = values; }
}
