package DalroTro;

import java.util.ArrayList;
import java.util.List;

// A plan step that reads column metadata from the connection's schema before the steps after it run.
public class ColumnMetaReader extends ResultNode {
  private final ProviderConnection connection;

  public ColumnMetaReader(ProviderConnection connection, ResultNode next) {
    super(next);
    this.connection = connection;
  }

  /**
   * The schema's columns of that name in the named table, or in every table when tableName is null;
   * schema names the schema to read (null: the connection's own). The catalog is not used: the schema
   * has one.
   */
  public ColumnMeta[] readColumns(String catalog, String tableName, String columnName, String schema) throws ProviderException {
    ConnectionSettings settings = connection.getSettings();
    // A copy of the settings carries the other schema, so the connection's own settings keep
    // theirs; overwrite copies every value before Schema replaces one.
    if (schema != null) {
      settings = new ConnectionSettings();
      ConfigReader.copySettings(connection.getSettings(), settings, true);
      settings.set("Schema", schema);
    }
    SchemaManager manager = new SchemaManager(settings);
    List<TableDefinition> tables = new ArrayList<TableDefinition>();
    if (tableName != null) {
      TableDefinition table = manager.getTable(tableName);
      // An unknown table name gives no columns rather than an error.
      if (table != null) tables.add(table);
    } else {
      for (TableDefinition listed : manager.getTables()) tables.add(manager.getTable(listed.getName()));
    }
    List<ColumnMeta> found = new ArrayList<ColumnMeta>();
    for (TableDefinition table : tables) {
      ColumnMeta column = table.findColumn(columnName);
      if (column != null) found.add(column);
    }
    // null, not an empty array, when no table has the column.
    return found.isEmpty() ? null : found.toArray(new ColumnMeta[0]);
  }
}
