package DalroTro;

// Told of each answer of an API call's request (InsertOperation), with the answer's values in the context's result item.
public interface ResultHandler {
  /**
   * One call per answer; the handler may throw a ProviderException.
   */
  void handleResponse(ServiceContext ctx) throws ProviderException;
}
