package DalroTro;

// A table of a cache target (TableName with the name the backup step reads): Table.of(...).build().
public class Table extends TableName {
  public Table(String catalog, String schema, String name) {
    super(catalog, schema, name);
  }

  public static Table of(String catalog, String schema, String name) {
    return new Table(catalog, schema, name);
  }

  public Table build() {
    // This returns the same object, because the table is complete once it is constructed.
    return this;
  }

  public String getName() {
    return getTable();
  }

  /** catalog.schema.name, the parts given. */
  public String getQualifiedName() {
    // Unlike SqlWriter.name, the parts are not quoted: catalog c and name t give c.t.
    return (ConfigReader.isNullOrEmpty(getCatalog()) ? "" : getCatalog() + ".") + (ConfigReader.isNullOrEmpty(getSchema()) ? "" : getSchema() + ".") + getName();
  }
}
