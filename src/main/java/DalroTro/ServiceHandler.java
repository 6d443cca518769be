package DalroTro;

// The work of a ServiceFactory, run with the ServiceContext of the call (CredentialFactory.CredentialHandler).
public interface ServiceHandler {
  /**
   * Runs the step with the context of the call; a failure comes out as a ProviderException.
   */
  void handle(ServiceContext sctx) throws ProviderException;

  String describe();
}
