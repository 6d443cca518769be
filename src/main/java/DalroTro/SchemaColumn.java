package DalroTro;

// A column read from a schema file (ColumnMeta) under the name the request-body code uses; its allowed values are its "other:values".
public class SchemaColumn extends ColumnMeta {
  public SchemaColumn(String name, int dataType, int columnSize) {
    super(name, dataType, columnSize);
  }

  public SchemaColumn(ColumnMeta column) {
    // Name, type, size, table, key and the flags are copied, then all properties, so other:values
    // comes along.
    super(column.getName(), column.getDataType(), column.getColumnSize());
    setTableName(column.getTableName());
    setKey(column.isKey());
    setReadOnly(column.isReadOnly());
    setRequired(column.isRequired());
    // putAll adds to properties the super constructor set; equal names take the source column's
    // values.
    properties.putAll(column.getProperties());
  }

  public String getAllowedValues() {
    return getAttribute("other:values");
  }
}
