package DalroTro;

// Another name for ProviderConnection, the connection as the provider code sees it.
public abstract class ConnectionBase extends ProviderConnection {
  /**
   * The settings go straight to ProviderConnection; this class adds no state of its own.
   */
  protected ConnectionBase(ConnectionSettings settings) {
    super(settings);
  }
}
