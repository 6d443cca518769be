package DalroTro;

import java.sql.Driver;
import java.util.Properties;

// What a connection was opened with: its driver, the supplied properties and the URL.
public class ConnectionHandle {
  private Driver driver;
  private Properties properties;
  private String connectionString;

  /**
   * Keeps the given properties object itself; the URL stays null until setConnectionString is
   * called.
   */
  public void init(Driver driver, Properties properties) {
    this.driver = driver;
    this.properties = properties;
  }

  public void setConnectionString(String url) {
    this.connectionString = url;
  }

  public Driver getDriver() {
    return driver;
  }

  public String getConnectionString() {
    return connectionString;
  }
}
