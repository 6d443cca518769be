package DalroTro;

import java.io.File;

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

  /**
   * The connection's cache database: CacheDriver and CacheConnection when set; without CacheConnection, an H2
   * database file "AmazonMarketplace" in the CacheLocation folder (by default the property's documented folder,
   * %APPDATA% being the APPDATA variable or else the home folder).
   */
  public static CacheSettings of(ProviderConnection connection) {
    String connectionString = connection.getProperty("CacheConnection");
    String driver = connection.getProperty("CacheDriver");
    // CacheDriver gets its H2 default only when CacheConnection is unset; with CacheConnection
    // set, the driver is taken as configured, even when empty.
    if (ConfigReader.isNullOrEmpty(connectionString)) {
      String location = connection.getProperty("CacheLocation");
      if (ConfigReader.isNullOrEmpty(location)) location = defaultLocation();
      String appData = System.getenv("APPDATA");
      // On systems without an APPDATA variable, the home folder takes its place.
      location = location.replace("%APPDATA%", appData != null ? appData : System.getProperty("user.home"));
      // On '/' systems, backslashes in a Windows-style location become '/', so the folder path
      // still resolves.
      if (File.separatorChar == '/') location = location.replace('\\', '/');
      // For example, the location "/home/u/cache" gives
      // "jdbc:h2:file:/home/u/cache/AmazonMarketplace".
      connectionString = "jdbc:h2:file:" + new File(location, "AmazonMarketplace").getAbsolutePath();
      if (ConfigReader.isNullOrEmpty(driver)) driver = "org.h2.Driver";
    }
    return new CacheSettings(driver, connectionString);
  }

  private static String defaultLocation() {
    PropertyDefinitions definitions = ProductRegistry.findDefinitions(ProductRegistry.aliases[0]);
    while (definitions.hasNext()) {
      // The default is field 3 of the CacheLocation definition; "%APPDATA%" is used when no
      // definition matches.
      if ("CacheLocation".equals(definitions.getField(0))) return definitions.getField(3);
    }
    return "%APPDATA%";
  }

  public String getDriver() {
    return driver;
  }

  public String getConnectionString() {
    return connectionString;
  }
}
