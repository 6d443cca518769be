package DalroTro;

// The cache database that AutoCache writes to: its JDBC driver class and connection string (the
// CacheDriver and CacheConnection properties), and whether a refresh is forced; CacheCommand's
// cacheOptions.
public class CacheSettings {
  public String driver;
  public String connectionString;
  public boolean forceRefresh;

  public CacheSettings(String driver, String connectionString) {
    this.driver = driver;
    this.connectionString = connectionString;
  }

  public String getDriver() {
    return driver;
  }

  public String getConnectionString() {
    return connectionString;
  }
}
