package DalroTro;

// An operation the script runtime runs for a caller (the provider's requests and handlers), through a ServiceContext.
public interface Operation {
  /**
   * Runs with the caller's context; failures come as ProviderException.
   */
  void execute(ServiceContext context) throws ProviderException;
}
