package DalroTro;

import java.util.Hashtable;

// A custom-field column as ColumnSchemaHandler describes it: the schema script's text values (data type name,
// precision and scale as written) in public fields, unlike ColumnMeta (the JDBC column), whose type is a code.
public class ColumnInfo {
  public boolean key;
  public String dataType;
  public String description;
  public boolean filterable;
  public String internalName;
  public String filterName;
  public String aggregate;
  /**
   * -1 means the script gave no size.
   */
  public int columnSize = -1;
  public boolean readOnly;
  public boolean required;
  public boolean otherRequired;
  public String references;
  public String kind;
  /**
   * Precision and scale stay as the script's text, unparsed, and may be null.
   */
  public String precision;
  public String scale;
  private final String name;
  private String tableName;
  private String schema;
  private String catalog;
  /**
   * This is false until setCustomField marks it.
   */
  private boolean customField;
  private String values;
  /**
   * Hashtable rejects null values, so setProperty drops a null. A null never removes an earlier
   * value.
   */
  private final Hashtable<String, String> properties = new Hashtable<>();

  public ColumnInfo(String name, String tableName, String schema, String catalog) {
    this.name = name;
    this.tableName = tableName;
    this.schema = schema;
    this.catalog = catalog;
  }

  public String getName() { return name; }
  public String getTableName() { return tableName; }
  public void setTableName(String tableName) { this.tableName = tableName; }
  public String getSchema() { return schema; }
  public void setSchema(String schema) { this.schema = schema; }
  public String getCatalog() { return catalog; }
  public void setCatalog(String catalog) { this.catalog = catalog; }
  public void setCustomField(boolean customField) { this.customField = customField; }
  public boolean isCustomField() { return customField; }
  /** The allowed values, comma separated. */
  public void setValues(String values) { this.values = values; }
  public String getValues() { return values; }
  /**
   * A null value is ignored rather than stored or removed.
   */
  public void setProperty(String name, String value) { if (value != null) properties.put(name, value); }
  public Hashtable<String, String> getProperties() { return properties; }
  public boolean isKey() { return key; }
  public boolean isReadOnly() { return readOnly; }
  public boolean isRequired() { return required; }
  public boolean isOtherRequired() { return otherRequired; }
  /** Hidden when its "other:hidden" property says so. */
  public boolean isHidden() { return ConfigReader.parseBoolean(properties.get("other:hidden"), false); }
  /** A pseudo column when its "other:pseudocolumn" property says so. */
  public boolean isPseudoColumn() { return ConfigReader.parseBoolean(properties.get("other:pseudocolumn"), false); }
  public String getDataType() { return dataType; }
  public String getInternalName() { return internalName; }
  public boolean isFilterable() { return filterable; }
  public String getFilterName() { return filterName; }
  public String getAggregate() { return aggregate; }
  public String getDescription() { return description; }
  public String getReferences() { return references; }
  public String getPrecision() { return precision; }
  public String getScale() { return scale; }
  public int getColumnSize() { return columnSize; }
  /** Whether it may be null, when the script says ("info:nullable"), else null. */
  public Boolean getNullable() { return properties.containsKey("info:nullable") ? ConfigReader.parseBoolean(properties.get("info:nullable"), true) : null; }
  /** Whether it is a standard (not custom) column, when the script says ("other:isstandardcolumn"), else null. */
  public Boolean getStandardColumn() {
    // This is null, not false, when the property is absent. Unboxing it directly then throws
    // NullPointerException.
    return properties.containsKey("other:isstandardcolumn") ? ConfigReader.parseBoolean(properties.get("other:isstandardcolumn"), false) : null;
  }
}
