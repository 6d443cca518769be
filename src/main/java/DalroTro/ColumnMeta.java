package DalroTro;

import java.util.Hashtable;
import java.util.Map;

// A column of a table, view, result or procedure: name, java.sql.Types code, size and its schema
// attributes; the code also calls it ColumnInfo, SchemaColumn, ColumnDef and FieldMetadata.
public class ColumnMeta {
  protected String name;
  /**
   * These are empty, not null, until set.
   */
  protected String internalName = "";
  protected String tableName = "";
  protected String schema = "";
  protected String catalog = "";
  protected int type = java.sql.Types.VARCHAR;
  protected String dataTypeName = "VARCHAR";
  /**
   * -1 means the size is unknown; getPrecision reads it as 0.
   */
  protected int columnSize = -1;
  protected int precision = 0;
  protected int scale = 0;
  protected boolean key;
  protected boolean nullable = true;
  protected boolean readOnly;
  protected boolean required;
  protected String description = "";
  /** The column's other attributes, such as "other:xPath" or "other:filterable". */
  protected final Hashtable<String, String> properties = new Hashtable<String, String>();

  public ColumnMeta(String name, int type, int size) {
    this.name = name;
    // dataTypeName is set with the code so the two stay in step.
    this.setDataType(type);
    this.columnSize = size;
  }

  /** A text column read from the given path (or internal name) of a response. */
  public ColumnMeta(String name, String internalName) {
    this(name, java.sql.Types.VARCHAR, 2000);
    this.internalName = internalName;
  }

  public String getName() { return name; }
  public String getColumnName() { return name; }
  public String getInternalName() { return internalName; }
  public void setInternalName(String internalName) { this.internalName = internalName; }
  public String getTableName() { return tableName; }
  public void setTableName(String tableName) { this.tableName = tableName; }
  public String getSchema() { return schema; }
  public void setSchema(String schema) { this.schema = schema; }
  public String getCatalog() { return catalog; }
  public void setCatalog(String catalog) { this.catalog = catalog; }

  /** The java.sql.Types code. */
  public int getDataType() { return type; }
  public String getDataTypeName() { return dataTypeName; }

  public void setDataType(int type) {
    this.type = type;
    this.dataTypeName = typeName(type);
  }

  /** The SQL name of a java.sql.Types code, as the metadata shows it. */
  public static String typeName(int type) {
    switch (type) {
      // Several codes share a name: BIT reads as BOOLEAN, NUMERIC as DECIMAL, FLOAT as REAL and
      // BINARY as VARBINARY. Any code not listed, such as CHAR or CLOB, reads as VARCHAR.
      case java.sql.Types.BOOLEAN: case java.sql.Types.BIT: return "BOOLEAN";
      case java.sql.Types.TINYINT: return "TINYINT";
      case java.sql.Types.SMALLINT: return "SMALLINT";
      case java.sql.Types.INTEGER: return "INTEGER";
      case java.sql.Types.BIGINT: return "BIGINT";
      case java.sql.Types.DECIMAL: case java.sql.Types.NUMERIC: return "DECIMAL";
      case java.sql.Types.REAL: case java.sql.Types.FLOAT: return "REAL";
      case java.sql.Types.DOUBLE: return "DOUBLE";
      case java.sql.Types.DATE: return "DATE";
      case java.sql.Types.TIME: return "TIME";
      case java.sql.Types.TIMESTAMP: return "TIMESTAMP";
      case java.sql.Types.BINARY: case java.sql.Types.VARBINARY: return "VARBINARY";
      case java.sql.Types.NULL: return "NULL";
      default: return "VARCHAR";
    }
  }

  public int getColumnSize() { return columnSize; }
  public void setColumnSize(int columnSize) { this.columnSize = columnSize; }
  /**
   * Precision falls back to the size. Precision 0 with size 50 gives 50, and size -1 gives 0.
   */
  public int getPrecision() { return precision > 0 ? precision : Math.max(columnSize, 0); }
  public void setPrecision(int precision) { this.precision = precision; }
  public int getScale() { return scale; }
  public void setScale(int scale) { this.scale = scale; }
  public boolean isKey() { return key; }
  public void setKey(boolean key) { this.key = key; }
  public boolean isNullable() { return nullable; }
  public void setNullable(boolean nullable) { this.nullable = nullable; }
  public boolean isReadOnly() { return readOnly; }
  public void setReadOnly(boolean readOnly) { this.readOnly = readOnly; }
  public boolean isRequired() { return required; }
  public void setRequired(boolean required) { this.required = required; }
  public String getDescription() { return description; }
  public void setDescription(String description) { this.description = description; }

  /** The attribute of that name (names compared without case), or null. */
  public String getAttribute(String attributeName) {
    // An exact match is tried first. The case-insensitive scan runs only on a miss. If two keys
    // differ only in case, the one the table yields first wins.
    String value = properties.get(attributeName);
    if (value != null) {
      return value;
    }
    for (Map.Entry<String, String> entry : properties.entrySet()) {
      if (entry.getKey().equalsIgnoreCase(attributeName)) {
        return entry.getValue();
      }
    }
    return null;
  }

  public void setProperty(String attributeName, String value) {
    // A null value removes the attribute, since Hashtable rejects null values.
    if (value == null) {
      properties.remove(attributeName);
    } else {
      properties.put(attributeName, value);
    }
  }

  public Hashtable<String, String> getProperties() { return properties; }

  @Override
  public String toString() { return name; }

  /** The attribute of that name, or null (as getAttribute). */
  public String getProperty(String attributeName) {
    return getAttribute(attributeName);
  }

  /** Whether the service computes the column's value, so a request never sends it ("other:computed"). */
  public boolean isComputed() {
    return ConfigReader.parseBoolean(getAttribute("other:computed"), false);
  }

  /** What the column is to its procedure: 1 an input, 2 an output, 0 a table's column ("kind" of the schema file). */
  public int getKind() {
    // The kind is compared with case, so "Input" counts as 0, a table's column.
    return "input".equals(getAttribute("kind")) ? 1 : "output".equals(getAttribute("kind")) ? 2 : 0;
  }

  /** The schema file's type name of the column ("string", "int", "bool", "datetime" ...). */
  public String getValueType() {
    // A missing or empty type reads as "string".
    return ConfigReader.defaultIfEmpty(getAttribute("type"), "string");
  }

  /** What the column is to a procedure, as java.sql.DatabaseMetaData codes it: 1 an input, 4 an output, 0 a table's column. */
  public int getDirection() {
    String kind = getAttribute("kind");
    // Output is 4 here but 2 in getKind, so the two codes must not be mixed.
    return "input".equals(kind) ? java.sql.DatabaseMetaData.procedureColumnIn
        : "output".equals(kind) ? java.sql.DatabaseMetaData.procedureColumnOut : java.sql.DatabaseMetaData.procedureColumnUnknown;
  }
}
