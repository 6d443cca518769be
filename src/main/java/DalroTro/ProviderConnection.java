package DalroTro;

// What the provider code reaches through its connection: the settings and the log. The connection
// class AmazonMarketplaceConnection extends it; ConnectionBase, ProviderSession and Session are its
// other names in the code.
public abstract class ProviderConnection implements ConnectionContext {
  protected final ConnectionSettings settings;
  private final Logger logger;
  private final ResultCache resultCache = new ResultCache();

  protected ProviderConnection(ConnectionSettings settings) {
    this.settings = settings;
    // Verbosity is read with 1 as the fallback value.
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

  private SchemaManager schemaManager;

  /** The schema that table and column metadata are read from, read once and kept while the connection is open. */
  public synchronized SchemaManager getSchemaProvider() {
    // Built on first use under the connection's lock, so callers on several threads share one
    // SchemaManager.
    if (schemaManager == null) schemaManager = new SchemaManager(settings);
    return schemaManager;
  }

  /** The tables of that name in the cache database (AutoCache, Offline): one when it is cached, else none. */
  public TableDefinition[] findTables(String catalog, String schema, String table) throws Exception {
    // Only the table name is looked up in the cache; the catalog and schema go into the result as
    // given.
    return getCacheTarget().tableExists(new TableName(null, null, table))
        ? new TableDefinition[] {new TableDefinition(catalog, schema, table, "table", null, null, false, null)} : new TableDefinition[0];
  }

  /** The results the connection's SELECT statements built. */
  public ResultCache resultCache() {
    return resultCache;
  }

  /** Sets a value of the connection (the AWS credentials that CredentialFactory gets, "_accesskey" ...). */
  public void set(String name, String value) {
    settings.set(name, value);
  }

  /**
   * Checks that the connection may use the right ("diskio": read or write local files) for the operation. A driver
   * connection runs with the rights of its user, so every right is granted; a host that limits them overrides this.
   */
  public void checkAccess(String right, String operation) throws ProviderException {
  }

  private TempTableManager tempTables;

  /** The setting read as a boolean, or the default when it is not set (as getBoolean). */
  public boolean isEnabled(String name, boolean defaultValue) {
    return getBoolean(name, defaultValue);
  }

  /** Writes a line to the connection's log. */
  public void log(int level, Object category, String message) {
    logger.log(level, category, message);
  }

  /** The catalog and schema the connection works in (java.sql.Connection's, set by the tool); none here. */
  public String getCatalog() {
    return null;
  }

  public String getSchema() {
    return null;
  }

  public boolean isClosed() {
    // Follows isOpen, so a subclass that overrides isOpen changes isClosed and isConnected as
    // well.
    return !isOpen();
  }

  /** The folder of the schema files (Location). */
  public String getLocation() {
    return settings.get("Location");
  }

  /** The connection's temporary tables. */
  public synchronized TempTableManager getTempTables() {
    if (tempTables == null) tempTables = new TempTableManager();
    return tempTables;
  }

  /** Drops the connection's read of the table, so that its schema file is read again. */
  public void refreshTable(String catalog, String schema, String table) {
    // Only the table name is used; catalog and schema are not read.
    getSchemaProvider().refresh(table);
  }

  /** Refuses an operation that ProviderPermissions (a comma list of operation names, compared without case) does not name. */
  public void requirePermission(int operation, String name) throws ProviderException {
    String permissions = settings.get("ProviderPermissions");
    // An unset or empty ProviderPermissions permits everything; only the name is compared, the
    // operation number is not read.
    if (ConfigReader.isNullOrEmpty(permissions) || ConfigReader.contains(ConfigReader.split(permissions, ","), name, true)) return;
    throw new ProviderException("rsb:permission", "The operation " + name + " is not permitted by ProviderPermissions.");
  }

  /**
   * Runs a statement that the engine hands to the provider. The Selling Partner API has no tables to
   * create, so CREATE TABLE is refused; other statements run through the engine.
   */
  public QueryResult executeQuery(QueryRequest request, ParameterList parameters, int flags) throws Exception {
    if (request.getKind() == StatementKind.CREATETABLE) {
      throw new ProviderException("rsb:notsupported", "The Selling Partner API cannot create tables; set GenerateSchemaFiles to OnCreate to write the table's schema file into Location.");
    }
    return new StatementFactory().create(this, flags, request.getSqlText()).executeWith(parameters);
  }

  /** A batch of statements that are run together (BatchCommand), prepared from the first one's text. */
  public BatchCommand prepareBatch(String sql) {
    return new BatchCommand(this, sql);
  }

  private SqlDriverBase cacheTarget;

  /** The cache database of AutoCache and Offline (CacheSettings.of), connected on first use and kept while the connection is open. */
  public SqlDriverBase getCacheTarget() throws Exception {
    return getCacheTarget(CacheSettings.of(this));
  }

  /** The cache database of those settings: the one already connected when they name it, else a new one. */
  public synchronized SqlDriverBase getCacheTarget(CacheSettings target) throws Exception {
    // A connected cache database is kept only while its driver and connection string still match
    // the settings; otherwise it is closed and replaced.
    if (cacheTarget != null && !(ConfigReader.isEqual(cacheTarget.info.getDriver(), target.getDriver())
        && ConfigReader.isEqual(cacheTarget.info.getConnectionString(), target.getConnectionString()))) {
      closeCacheTarget();
    }
    if (cacheTarget == null) cacheTarget = SqlDriverBase.open(new ConnectionInfo(this, target));
    return cacheTarget;
  }

  /** Closes the connection to the cache database, if one is open. */
  public synchronized void closeCacheTarget() {
    try {
      if (cacheTarget != null) cacheTarget.close();
    } catch (java.sql.SQLException e) {
      // A close failure is logged at level 2, not thrown, and the field is cleared anyway, so the
      // next call connects anew.
      logger.log(2, "Cache", "The cache database cannot be closed: " + e.getMessage());
    }
    cacheTarget = null;
  }

  /** Whether the cache database commits each statement by itself (the backup step of a refresh reads it). */
  public boolean isAutoCommit() throws Exception {
    // Connects the cache database first when it is not connected yet.
    return getCacheTarget().getConnection().getAutoCommit();
  }

  /** What the cache's log lines are localized for. */
  public java.util.Locale getLogContext() {
    return java.util.Locale.getDefault();
  }

  // The ConnectionContext members: the connection as the script runtime's sessions see it.

  /** The listener of the connection's status: the driver reports to none. */
  public StatusListener getMetadata() {
    return null;
  }

  /** Where a script writes its output: the driver gives results only through its statements, so nowhere. */
  public ScriptOutput getResultSink() {
    return null;
  }

  public String getDataSourceName() {
    return "AmazonMarketplace";
  }

  public boolean isConnected() {
    return isOpen();
  }

  /** Whether the connection has the named feature of a script host: it has none. */
  public boolean isSupported(String name) {
    return false;
  }

  /** A resource name as a file path: "~/" is the folder of the schema files (Location), or the working folder. */
  public String resolveName(String name) {
    // Only names starting with "~" change: Location "/data" and "~/t.rsd" give "/data/t.rsd";
    // slashes after the "~" are dropped so Paths.get does not take the rest as absolute.
    if (name == null || !name.startsWith("~")) return name;
    String base = ConfigReader.isNullOrEmpty(getLocation()) ? System.getProperty("user.dir") : getLocation();
    return java.nio.file.Paths.get(base, name.substring(1).replaceFirst("^[/\\\\]+", "")).toString();
  }

  /** The values a script session of the name opens with: the connection's settings. */
  public DataItem openSession(String name, ExecutionContext session) {
    DataItem values = new DataItem();
    ConfigReader.copySettings(settings, values, true);
    return values;
  }

  // What the API calls of INSERT, UPDATE and DELETE read from their connection (AbstractApiCall, BulkUpdateHelper).

  private ExecutionContext session;

  /** The script session of the API call the connection runs now: the call's result (getResultSink) is built there. */
  public ExecutionContext getSession() {
    return session;
  }

  public void setSession(ExecutionContext session) {
    this.session = session;
  }

  /** An engine option: the setting of that name, else the part of that name of the Other setting ("A=true;B=1"). */
  public String getOptionValue(String name) {
    // A value set directly wins over Other, even an empty one; keys in Other are matched without
    // case.
    if (settings.get(name) != null) return settings.get(name);
    try {
      java.util.Map<?, ?> other = ConnectionStringParser.parse(settings.get("Other"));
      for (java.util.Map.Entry<?, ?> option : other.entrySet()) {
        if (name.equalsIgnoreCase(option.getKey().toString())) return option.getValue().toString();
      }
    } catch (ProviderException e) {
      // An unreadable Other is logged and treated as not naming the option, so the caller's
      // default applies.
      logger.log(2, "Connection", "The Other setting cannot be read: " + e.getMessage());
    }
    return null;
  }

  public boolean getOption(String name, boolean defaultValue) {
    return ConfigReader.parseBoolean(getOptionValue(name), defaultValue);
  }

  /** An engine option that ConnectionProperty names, as getOption. */
  public boolean getFlag(String name, boolean defaultValue) {
    return getOption(name, defaultValue);
  }

  /** Whether an UPDATE or DELETE batch may filter by any column (AllowAnyFilter option). */
  public boolean allowsAnyFilter() {
    return getOption("AllowAnyFilter", false);
  }

  /** The table's definition; the catalog and schema are the connection's own. */
  public TableDefinition getTableSchema(String catalog, String schema, String table, boolean withColumns) throws ProviderException {
    // catalog, schema and withColumns are not read.
    return getSchemaProvider().getSchema(table);
  }

  /** Runs SQL text and batches on this connection. */
  public QueryExecutor getExecutor() {
    return new QueryExecutor(this);
  }

  /** How INSERT and UPDATE treat empty values (EmptyValueMode option) and NULL values (NullValueMode option). */
  public ValueMode getEmptyValueMode() {
    return new ValueMode(getOptionValue("EmptyValueMode"));
  }

  public ValueMode getNullValueMode() {
    return new ValueMode(getOptionValue("NullValueMode"));
  }

  /** The settings statements run with (as getSettings). */
  public ConnectionSettings getOptions() {
    return settings;
  }

  /** The table's capabilities (other:capabilities, a comma list such as BULK_UPSERT); "" when it names none or is unknown. */
  public String getCapabilities(String table) {
    try {
      TableDefinition definition = getSchemaProvider().getTable(table);
      String capabilities = definition == null ? null : definition.getAttribute("other:capabilities");
      return capabilities == null ? "" : capabilities;
    } catch (ProviderException e) {
      return "";
    }
  }
}
