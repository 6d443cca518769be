package DalroTro;

// A request handler that a stored procedure is dispatched to (MarketplaceReportRequest): dispatchRequest runs the
// procedure in the context; getExtraParameters names the values it adds to the request, if any.
public interface RequestConfigurable {
  String getExtraParameters();

  /**
   * Runs the procedure in the given context. Failures surface as ProviderException.
   */
  void dispatchRequest(ServiceContext context) throws ProviderException;
}
