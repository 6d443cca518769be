package DalroTro;

// A plug-in step of the connection (CredentialFactory): the handler it runs, its fallback, and whether it applies.
public interface ServiceFactory {
  ServiceHandler createHandler();

  ServiceHandler getFallbackHandler();

  /**
   * Whether this step applies to the given connection.
   */
  boolean supports(ConnectionBase conn);
}
