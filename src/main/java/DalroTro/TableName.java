package DalroTro;

// The name of a table as a statement writes it (catalog, schema, table; the first two may be null) for a table that need not exist yet; TableReference stands for a table of the schema.
public class TableName {
  private final String catalog;
  private final String schema;
  private final String table;

  public TableName(String catalog, String schema, String table) {
    this.catalog = catalog;
    this.schema = schema;
    this.table = table;
  }

  public String getCatalog() { return catalog; }
  public String getSchema() { return schema; }
  public String getTable() { return table; }
}
