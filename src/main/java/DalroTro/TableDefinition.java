package DalroTro;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

// One table, view or stored procedure of the schema: its name, kind, attributes (the name/value pairs
// of ApiTableDefinitions and of its schema file) and its columns or parameters; BulkUpdateHelper and
// RestrictionFilter called it TableSchema.
public class TableDefinition implements TableColumns {
  private final TableInfo tableInfo;
  private final String description;
  private final boolean internal;
  private final Hashtable<String, String> attributes = new Hashtable<String, String>();
  private final List<ColumnMeta> columns = new ArrayList<ColumnMeta>();

  /**
   * kind is "table", "view" or "procedure"; attributes is a flat list of names and values, as in
   * ApiTableDefinitions; columns may be null.
   */
  public TableDefinition(String catalog, String schema, String name, String kind, String description,
      List<ColumnMeta> columns, boolean internal, List attributes) {
    // Kinds are kept upper case, so "view" becomes "VIEW" for isView. A null kind becomes TABLE.
    this.tableInfo = new TableInfo(catalog, schema, name, kind == null ? "TABLE" : kind.toUpperCase());
    // Null becomes an empty string, so getDescription falls back to the attributes in both cases.
    this.description = description == null ? "" : description;
    this.internal = internal;
    if (columns != null) {
      for (ColumnMeta column : columns) {
        // Columns go through addColumn, so any column with no table name takes this table's name.
        addColumn(column);
      }
    }
    if (attributes != null) {
      // Names and values alternate, and a trailing name with no value is dropped. A null value
      // adds nothing, and a null name becomes "null".
      for (int i = 0; i + 1 < attributes.size(); i += 2) {
        // Each value must be a String, or the cast throws a ClassCastException.
        setAttribute(String.valueOf(attributes.get(i)), (String) attributes.get(i + 1));
      }
    }
  }

  public TableInfo getTableInfo() { return tableInfo; }
  public String getName() { return tableInfo.name; }
  public String getCatalog() { return tableInfo.catalog; }
  public String getSchema() { return tableInfo.schema; }
  /** "TABLE", "VIEW" or "PROCEDURE". */
  public String getKind() { return tableInfo.kind; }
  public boolean isView() { return "VIEW".equals(tableInfo.kind); }
  public boolean isProcedure() { return "PROCEDURE".equals(tableInfo.kind); }
  public boolean isInternal() { return internal; }

  /** The description given to the constructor, else the entry's "desc" or "description" attribute. */
  public String getDescription() {
    if (!description.isEmpty()) {
      return description;
    }
    // desc wins over description, and both names are matched without case.
    String value = getAttribute("desc") != null ? getAttribute("desc") : getAttribute("description");
    return value == null ? "" : value;
  }

  /** The attribute of that name (names compared without case), or null. */
  public String getAttribute(String name) {
    // An exact match is tried first. Hashtable throws a NullPointerException for a null name.
    String value = attributes.get(name);
    if (value != null) {
      return value;
    }
    // Failing that, the first key equal without case is taken. If two keys differ only in case,
    // Hashtable's order decides which one.
    for (Map.Entry<String, String> entry : attributes.entrySet()) {
      if (entry.getKey().equalsIgnoreCase(name)) {
        return entry.getValue();
      }
    }
    return null;
  }

  public String getProperty(String name) {
    return getAttribute(name);
  }

  public void setAttribute(String name, String value) {
    // Hashtable holds no null values, so a null value removes the attribute instead.
    if (value == null) {
      attributes.remove(name);
    } else {
      // Names keep their case, so a name that differs only in case is a separate entry.
      attributes.put(name, value);
    }
  }

  public Hashtable<String, String> getAttributes() { return attributes; }

  public void addColumn(ColumnMeta column) {
    // A column keeps its own table name, and only a missing one is filled in.
    if (ConfigReader.isNullOrEmpty(column.getTableName())) {
      column.setTableName(tableInfo.name);
    }
    columns.add(column);
  }

  public List<ColumnMeta> getColumns() { return columns; }

  @Override
  public ColumnMeta[] getAll() {
    // This returns a new array, so changing it leaves the table's columns as they are.
    return columns.toArray(new ColumnMeta[0]);
  }

  /** The column of that name (compared without case), or null. */
  public ColumnMeta findColumn(String name) {
    for (ColumnMeta column : columns) {
      // When two columns differ only in case, the first one added wins.
      if (column.getName().equalsIgnoreCase(name)) {
        return column;
      }
    }
    return null;
  }

  @Override
  public ColumnMeta get(String name) throws ProviderException {
    ColumnMeta column = findColumn(name);
    if (column == null) {
      throw new ProviderException("rsb:column", "The column '" + name + "' does not exist in '" + getName() + "'.");
    }
    return column;
  }

  public boolean hasColumn(String name) {
    return findColumn(name) != null;
  }

  public boolean isKeyColumn(String name) {
    ColumnMeta column = findColumn(name);
    // An unknown column is not a key.
    return column != null && column.isKey();
  }

  public String getColumnAttribute(String columnName, String attributeName) {
    ColumnMeta column = findColumn(columnName);
    return column == null ? null : column.getAttribute(attributeName);
  }

  @Override
  public String toString() { return getName(); }

  /** The column of that name (compared without case); an unknown name gives a ProviderException (as get). */
  public ColumnMeta getColumn(String name) throws ProviderException {
    return get(name);
  }
  /** Whether the table is not one of the schema's (no schema name): a (VALUES ...) table, or a name parsed with no connection. */
  public boolean isVirtual() {
    // Only a null schema counts here, so an empty schema name is still a schema.
    return tableInfo.schema == null;
  }
}
