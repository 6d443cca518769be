package DalroTro;

// The columns found under one column name, one per table that has it (ColumnMetaReader's result).
public class ColumnMetaSet {
  private final ColumnMeta[] columns;

  public ColumnMetaSet(ColumnMeta[] columns) {
    // The array is kept as passed; getColumns hands out that same array.
    this.columns = columns;
  }

  public ColumnMeta[] getColumns() {
    return columns;
  }
}
