package DalroTro;

// A cache target to connect to: its CacheSettings (JDBC driver class, connection string) and the provider
// connection whose rows it caches (SqlDriverBase is opened over it).
public class ConnectionInfo extends CacheSettings {
  private final ProviderConnection source;

  public ConnectionInfo(ProviderConnection source, CacheSettings target) {
    // Reads the target's driver and connection string now; the target object itself is not kept.
    super(target.getDriver(), target.getConnectionString());
    this.source = source;
  }

  public ProviderConnection getSource() {
    return source;
  }
}
