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
    // With no connection every property reads as unset, so the typed getters return their
    // defaults.
    return connection == null ? null : connection.getSettings().get(name);
  }

  /** Text compares with case only when QueryEngineMode is CaseSensitive. */
  public boolean isCaseSensitive() {
    // Any other value, or none, means case is ignored. The mode name itself is matched without
    // case.
    return ConfigReader.equalsIgnoreCase("CaseSensitive", getProperty("QueryEngineMode"));
  }

  /**
   * The schema's table or view of that name; an unknown name, or one whose schema cannot be read, is
   * an error. Without a schema (text parsed on its own) the name stands for a table with no known
   * columns.
   */
  public TableDefinition findTable(String name) throws SQLException {
    if (schema == null) {
      // The kind "table" is stored as "TABLE", and with no schema name isVirtual is true for it.
      return new TableDefinition(null, null, name, "table", null, null, false, null);
    }
    TableDefinition table;
    try {
      table = schema.getTable(name);
    } catch (ProviderException e) {
      // A failure to read the schema gets the same SQLState 42S02 as an unknown table, and the
      // cause is kept.
      throw new SQLException(e.getMessage(), "42S02", e);
    }
    // A procedure carries the name but is neither a table nor a view, so it counts as missing.
    if (table == null || table.isProcedure()) {
      throw new SQLException("The table or view '" + name + "' does not exist.", "42S02");
    }
    return table;
  }
  /** The connection property read as a boolean, or the default when it is not set. */
  public boolean getBoolean(String name, boolean defaultValue) {
    return ConfigReader.parseBoolean(getProperty(name), defaultValue);
  }

  /** The connection property read as a whole number, or the default when it is not set. */
  public int getInt(String name, int defaultValue) {
    return ConfigReader.parseInt(getProperty(name), defaultValue);
  }

  /** A QueryOption of the engine, read from the connection's settings (as getBoolean). */
  public boolean getOption(String option, boolean defaultValue) {
    return getBoolean(option, defaultValue);
  }

  /** Whether rows are handed on as they are read instead of being loaded first: the engine loads every result. */
  public boolean isStreaming() {
    return false;
  }

  /** Whether statements run as written, with no schema to look names up in (text parsed on its own). */
  public boolean isRawMode() {
    return schema == null;
  }

  /** The settings that the rules for identifiers (quoting, case) are read from. */
  public ConnectionSettings getIdentifierSettings() {
    // Without a connection this is a new empty ConnectionSettings, so callers never get null.
    return connection == null ? new ConnectionSettings() : connection.getSettings();
  }

  /** The settings that statements run with. */
  public ConnectionSettings getExecutionSettings() {
    // This is the same settings object the identifier rules are read from.
    return getIdentifierSettings();
  }

  /** The cache database's driver and connection string (CacheDriver, CacheConnection; by default an H2 file in CacheLocation). */
  public CacheSettings getCacheSettings() {
    return CacheSettings.of(connection);
  }

  /** The connection to the cache database that AutoCache fills (the connection's cache target, kept open with it). */
  public java.sql.Connection openConnection(boolean readOnly) throws SQLException {
    try {
      // A missing connection fails here with a NullPointerException, which the catch below wraps
      // as 08001.
      return connection.getCacheTarget().getConnection();
    } catch (SQLException e) {
      // An SQLException passes through unchanged and keeps its own SQLState. Only other failures
      // become 08001.
      throw e;
    } catch (Exception e) {
      throw new SQLException("The cache database cannot be opened: " + ConfigReader.getErrorMessage(e), "08001", e);
    }
  }
}
