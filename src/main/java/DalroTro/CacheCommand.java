package DalroTro;

import java.sql.SQLException;

// AutoCache's command that copies a table's rows into the cache database (and the base of the other
// cache-side commands, SyncCommand and LocalQueryCommand). A table is read from the API again when it is
// not cached, a refresh is forced or its rows are older than cacheTolerance seconds; with Offline set the
// API is never called and the table must be cached already.
public class CacheCommand {
  protected final boolean temporary;
  protected ProviderConnection source;
  protected QueryRequest request;
  protected int mode;
  /** Where and how to cache; set by prepare(). */
  public CacheSettings cacheOptions;
  /** How many seconds cached rows stay fresh. */
  public int cacheTolerance;

  public CacheCommand(boolean temporary) {
    this.temporary = temporary;
  }

  public void setSource(ProviderConnection source) {
    this.source = source;
  }

  public void setRequest(QueryRequest request) {
    this.request = request;
  }

  public void setMode(int mode) {
    this.mode = mode;
  }

  /** Takes the cache settings from the source connection (CacheSettings.of). */
  public void prepare() {
    cacheOptions = CacheSettings.of(source);
  }

  /** The context the request's tables are read in: the source connection's schema. */
  protected StatementContext context() {
    return new StatementContext(source, source.getSchemaProvider());
  }

  /** The cache database of cacheOptions. */
  protected SqlDriverBase target() throws Exception {
    return source.getCacheTarget(cacheOptions);
  }

  /** Brings the cached copy of the request's table up to date; the handler gets the rows read from the API (none when the cache was used). */
  public ResultCursor execute(ExecutionCallback handler) throws Exception {
    TableReference table = request.getSelect().getTable();
    Table name = Table.of(null, null, table.getName());
    SqlDriverBase target = target();
    // Whether the table is cached is checked first, so Offline fails only for tables missing from
    // the cache.
    boolean cached = target.tableExists(name);
    if (source.getBoolean("Offline", false)) {
      if (!cached) throw new SQLException("The table " + table.getName() + " is not in the cache database; with Offline set only cached tables can be read.", "42S02");
      // When the cache is used the result is null and the handler is not called.
      return null;
    }
    // With cacheTolerance 600, rows refreshed less than 600000 ms ago are kept. The 1000L keeps
    // the product from overflowing an int, and forceRefresh skips the check.
    if (cached && !cacheOptions.forceRefresh && System.currentTimeMillis() - target.lastRefreshed(name) < cacheTolerance * 1000L) {
      return null;
    }
    // The API rows are read before the cached table is touched, so a failed read leaves the cache
    // as it was.
    ResultCursor rows = new RestrictionFilter().read(context(), request.getSelect(), table, new ParameterList());
    RefreshBackup backup = new RefreshBackup((Session) source, target);
    // A backup is made only when there is an old table to put back.
    if (cached) backup.execute(name);
    try {
      target.dropTable(name, false);
      target.createTable(name, rows.getColumns(), rows);
      target.insertRows(name, rows.getColumns(), rows);
      // The table is marked refreshed last, so a failed drop, create or insert is never recorded
      // as fresh.
      target.markRefreshed(name);
    } catch (Exception e) {
      if (cached) backup.restore(name);
      // The original error is rethrown; restore logs its own failures instead of throwing, so they
      // cannot hide this one.
      throw e;
    }
    backup.dropBackupTable(name);
    if (handler != null) handler.completed(rows);
    return rows;
  }

  /** Keeps a copy of a cached table while it is refreshed: put back when the refresh fails, dropped when it succeeds. */
  static class RefreshBackup extends BackupTableStep {
    private final SqlDriverBase target;

    RefreshBackup(Session session, SqlDriverBase target) {
      super(session, false, session.getLogger());
      this.target = target;
    }

    @Override
    public void executeWithContext(Table table, ExecutionContext executionContext) throws Exception {
      // The execution context is not needed; the backup is the same as for execute(table).
      execute(table);
    }

    /** Copies the table to its backup table. */
    @Override
    public void execute(Table table) throws Exception {
      // restore relies on backupTable set here, so it works only after execute has run.
      backupTable = backupTableFor(table);
      target.copyTable(table, backupTable, true, null);
      flags |= 2;
    }

    /** Puts the backup's rows back as the table, then drops the backup. */
    void restore(Table table) {
      try {
        target.dropTable(table, false);
        target.copyTable(backupTable, table, false, null);
        dropBackupTable(table);
      } catch (Exception e) {
        logger.log(2, Messages.BACKUP.resolve(session.getLogContext()), "The cached table {0} cannot be restored from its backup: {1}", table.getQualifiedName(), ConfigReader.getErrorMessage(e));
      }
    }
  }
}
