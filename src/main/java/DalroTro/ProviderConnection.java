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
}
