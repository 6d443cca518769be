package DalroTro;

// What the provider code reaches through its connection: the settings and the log. The connection
// class AmazonMarketplaceConnection extends it; ConnectionBase, ProviderSession and Session are its
// other names in the code.
public abstract class ProviderConnection {
  protected final ConnectionSettings settings;
  private final Logger logger;
  private final ResultCache resultCache = new ResultCache();

  protected ProviderConnection(ConnectionSettings settings) {
    this.settings = settings;
    this.logger = new Logger(settings.get("LogFile"), ConfigReader.parseInt(settings.get("Verbosity"), 1));
  }

  public ConnectionSettings getSettings() {
    return settings;
  }

  public Logger getLogger() {
    return logger;
  }

  /** The connection's value for the setting, or null when it is not set. */
  public String getProperty(String name) {
    return settings.get(name);
  }

  /** The connection's value for the setting, or null when it is not set (as getProperty). */
  public String get(String name) {
    return settings.get(name);
  }

  /** The setting read as a boolean, or the default when it is not set. */
  public boolean getBoolean(String name, boolean defaultValue) {
    return ConfigReader.parseBoolean(settings.get(name), defaultValue);
  }
  /** Whether the connection is open; AmazonMarketplaceConnection tells when it is closed. */
  public boolean isOpen() {
    return true;
  }

  /** Whether statements are only resolved for their schema rather than run: the driver has no such phase. */
  public boolean isResolvePhase() {
    return false;
  }

  /** The schema that table and column metadata are read from. */
  public SchemaManager getSchemaProvider() {
    return new SchemaManager(settings);
  }

  /** The tables of that name in the cache database (AutoCache); the cache is not joined yet, so none. */
  public TableDefinition[] findTables(String catalog, String schema, String table) {
    return new TableDefinition[0];
  }

  /** The results the connection's SELECT statements built. */
  public ResultCache resultCache() {
    return resultCache;
  }
}
