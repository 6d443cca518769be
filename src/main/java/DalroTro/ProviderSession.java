package DalroTro;

// Another name for ProviderConnection, the connection as the provider code sees it.
public abstract class ProviderSession extends ConnectionBase {
  protected ProviderSession(ConnectionSettings settings) {
    // The settings go to ConnectionBase unchanged; this class adds no state of its own.
    super(settings);
  }
}
