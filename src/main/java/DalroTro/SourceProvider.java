package DalroTro;

// A cache target that is a file source reached through its JDBC driver (Parquet ...) rather than a database
// server; it tells what AutoCache may do with it, nothing by default (ParquetSupport).
public class SourceProvider {
  protected final ProviderConnection connection;

  public SourceProvider(ProviderConnection connection) {
    this.connection = connection;
  }

  /**
   * A new Capabilities on each call; a subclass overrides this to allow more.
   */
  public Capabilities getCapabilities() {
    return new Capabilities();
  }
}
