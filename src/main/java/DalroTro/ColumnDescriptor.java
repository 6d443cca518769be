package DalroTro;

// Makes a result column from a source column under the name, label and table the statement gives it.
public class ColumnDescriptor {

  /** index is the column's place in the result; name is the item's name, which the label stands for. */
  public static ColumnMeta create(int index, String baseTable, String table, String name, String label, ColumnMeta source) {
    // The label names the result column. Type, size, scale, nullability, key and read-only come
    // from the source.
    ColumnMeta column = new ColumnMeta(label, source.getDataType(), source.getColumnSize());
    // A table the statement gives wins over the base table.
    column.setTableName(table != null ? table : baseTable);
    column.setScale(source.getScale());
    column.setNullable(source.isNullable());
    column.setKey(source.isKey());
    column.setReadOnly(source.isReadOnly());
    return column;
  }
}
