package DalroTro;

import java.sql.SQLFeatureNotSupportedException;

// AutoCache's command that copies a table's rows into the cache database (and the base of the other
// cache-side commands, SyncCommand and LocalQueryCommand); the cache is joined by a later issue.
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

  /** Takes the cache settings from the source connection. */
  public void prepare() {
    cacheOptions = new CacheSettings(source.getProperty("CacheDriver"), source.getProperty("CacheConnection"));
  }

  public ResultCursor execute(ExecutionCallback handler) throws Exception {
    throw new SQLFeatureNotSupportedException("AutoCache is not supported yet.");
  }
}
