package DalroTro;

import java.sql.SQLException;

// What a statement is parsed and run in: the connection, its schema and its case rule for text.
public class StatementContext {
  private final ProviderConnection connection;
  private final SchemaManager schema;

  public StatementContext(ProviderConnection connection, SchemaManager schema) {
    this.connection = connection;
    this.schema = schema;
  }

  public ProviderConnection getConnection() {
    return connection;
  }

  public SchemaManager getSchemaManager() {
    return schema;
  }

  /** The connection property's value, or null. */
  public String getProperty(String name) {
    return connection == null ? null : connection.getSettings().get(name);
  }

  /** Text compares with case only when QueryEngineMode is CaseSensitive. */
  public boolean isCaseSensitive() {
    return ConfigReader.equalsIgnoreCase("CaseSensitive", getProperty("QueryEngineMode"));
  }

  /**
   * The schema's table or view of that name; an unknown name, or one whose schema cannot be read, is
   * an error. Without a schema (text parsed on its own) the name stands for a table with no known
   * columns.
   */
  public TableDefinition findTable(String name) throws SQLException {
    if (schema == null) {
      return new TableDefinition(null, null, name, "table", null, null, false, null);
    }
    TableDefinition table;
    try {
      table = schema.getTable(name);
    } catch (ProviderException e) {
      throw new SQLException(e.getMessage(), "42S02", e);
    }
    if (table == null || table.isProcedure()) {
      throw new SQLException("The table or view '" + name + "' does not exist.", "42S02");
    }
    return table;
  }
}
