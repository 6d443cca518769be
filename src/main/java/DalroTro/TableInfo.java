package DalroTro;

// The name, catalog, schema and kind (TABLE, VIEW or PROCEDURE) of one schema entry, as
// TableDefinition.getTableInfo() gives it.
public class TableInfo {
  public String catalog;
  public String schema;
  public String name;
  public String kind;

  public TableInfo(String catalog, String schema, String name, String kind) {
    this.catalog = catalog;
    this.schema = schema;
    this.name = name;
    this.kind = kind;
  }
}
