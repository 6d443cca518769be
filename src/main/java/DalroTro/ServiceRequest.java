package DalroTro;

// A single call to the Selling Partner API outside a statement (the base of BrandAnalyticsRequest).
/**
 * A single call to the Selling Partner API outside a statement (BrandAnalyticsRequest's probe): prepareUrls sets the
 * url and method, executeRequest sends it with AmazonRequest; the settings are the request's values (MarketPlace, the
 * access token "token", ...), and the last response is kept in responseHolder.
 */
public abstract class ServiceRequest {
  /** Where the response of the last call is kept, also when the call failed. */
  public static class ResponseHolder {
    public Response response;
  }

  protected ServiceContext context;
  protected ProviderConnection owner;
  protected ConnectionSettings settings;
  protected final Request request = new Request();
  /**
   * The same holder is kept for the life of the request, and send fills it on each call.
   */
  protected final ResponseHolder responseHolder = new ResponseHolder();
  protected String url;
  /**
   * The method stays "get" unless prepareUrls changes it.
   */
  protected String httpMethod = "get";
  protected String requestBody;

  /** Makes the call run in the context (its "connection" object) with the settings' values. */
  public void setup(ServiceContext context, ConnectionSettings settings) throws ProviderException {
    this.context = context;
    // The context must hold the ProviderConnection under "connection", or this cast fails; run
    // puts it there before calling setup.
    this.owner = (ProviderConnection) context.getObject("connection");
    this.settings = settings;
  }

  /** Sets url, httpMethod and requestBody. */
  public abstract void prepareUrls() throws ProviderException;

  public abstract void executeRequest() throws ProviderException;

  /** The SP-API base url of the marketplace (the sandbox's with UseSandbox). */
  protected String resolveBaseUrl(String marketplace) throws ProviderException {
    return MarketplaceRequestHandler.getApiHost(marketplace, MarketplaceRequestHandler.useSandboxFlag(owner));
  }

  protected static String urlEncode(String text) {
    return ConfigReader.urlEncode(text);
  }

  /** Sends the request with the settings' values; its response goes to the holder. */
  protected void send(ResponseHolder holder, ConnectionSettings settings, Request request) throws ProviderException {
    AmazonRequest call = new AmazonRequest();
    try {
      call.call(context, settings, request);
    } finally {
      // This is in the finally block, so the holder gets the response even when the call throws,
      // and the error response can still be read.
      holder.response = call.response;
    }
  }

  /**
   * Runs the call once for the connection outside a statement (ConnectOnOpen runs BrandAnalyticsRequest, the access
   * probe): its settings are the connection's OAuth values and access token, the marketplace and its region.
   */
  public static void run(ServiceRequest call, ProviderConnection connection) throws ProviderException {
    // The execution context is all null because this call runs outside a statement.
    ItemOperations context = new ItemOperations(new ExecutionContext(null, null, null, null));
    context.setObject("connection", connection);
    DataItem settings = new DataItem();
    // The connection's OAuth values and token are applied first; the defaults come after them.
    new AmazonOAuthHandler().applyConnectionSettings(context, connection, settings);
    ConfigReader.applyDefaults(settings, MarketplaceDefaults.DEFAULT_NAMES, MarketplaceDefaults.DEFAULT_VALUES);
    // Region is derived from MarketPlace, so it has to be set after the defaults are in place.
    settings.set("Region", MarketplaceRequestHandler.getRegion(settings.get("MarketPlace")));
    // executeRequest needs the context, owner and settings, so setup must come first.
    call.setup(context, settings);
    call.executeRequest();
  }
}
