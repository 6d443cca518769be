package DalroTro;

// What the provider code reaches through its connection: the settings and the log. The connection
// class AmazonMarketplaceConnection extends it; ConnectionBase, ProviderSession and Session are its
// other names in the code.
public abstract class ProviderConnection {
  protected final ConnectionSettings settings;
  private final Logger logger;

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
}
