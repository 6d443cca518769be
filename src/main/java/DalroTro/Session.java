package DalroTro;

// Another name for ProviderConnection, the connection as the provider code sees it.
public abstract class Session extends ProviderSession {
  /**
   * The settings are passed unchanged to ProviderSession.
   */
  protected Session(ConnectionSettings settings) {
    super(settings);
  }
}
