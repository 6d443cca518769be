package DalroTro;

// Receives each item that an operation called with it pushes, as named values (a result row).
public interface ConnectionConfigurer {
  /**
   * Called once per pushed item; a ProviderException thrown here propagates out of
   * ConfigurerAdapter.onPush.
   */
  void configure(ConnectionSettings item) throws ProviderException;
}
