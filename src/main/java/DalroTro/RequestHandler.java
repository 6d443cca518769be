package DalroTro;

import java.util.List;
import java.util.Map;

// The base of the provider's request operations (MarketplaceRequestHandler and its subclasses).
/**
 * The base of the provider's request operations (MarketplaceRequestHandler and its subclasses): run with a
 * ServiceContext, it reads the call's values (the value item) and the shared objects ("connection", and "query",
 * the statement it fetches for), loads the table's schema and attributes, makes its HTTP request and OAuth handler,
 * and puts the connection's OAuth values and access token ("token") into its input. dispatch sends a request and
 * pushes each row of the answer, or hands it to a ConnectionConfigurer.
 */
public class RequestHandler implements Operation {
  protected ServiceContext context;
  protected ProviderConnection connection;
  /** The request's own values: the call's values, the OAuth values and the token. */
  protected DataItem input;
  /** The schema name of the table (before the request is built), then the request's url. */
  protected String url;
  protected String method = "get";
  protected String postData;
  protected RequestCredentials credentials;
  /** The table's columns and attributes. */
  protected TableDefinition resource;
  /** The table's attributes by name ("other:rdt", ...). */
  protected ConnectionProperties options;
  protected BaseRequest request;
  protected Request httpRequest;
  protected OAuthHandlerBase authHandler;

  @Override
  public void execute(ServiceContext serviceContext) throws ProviderException {
    this.context = serviceContext;
    this.connection = (ProviderConnection) serviceContext.getObject("connection");
    this.input = new DataItem();
    ConfigReader.copySettings(serviceContext.getValueItem(), this.input, true);
    this.url = this.input.get("url");
    Object query = serviceContext.findObject("query");
    this.credentials = query instanceof RequestCredentials ? (RequestCredentials) query : null;
    if (!ConfigReader.isNullOrEmpty(this.url)) {
      this.resource = ConnectionStringParser.schemaOf(this.connection).getTable(this.url);
      this.options = ConnectionStringParser.parse(serviceContext, this.url, true);
    }
    this.httpRequest = new Request();
    this.createHandlers();
    this.authHandler.applyConnectionSettings(serviceContext, this.connection, this.input);
  }

  /** Makes the HTTP request and the OAuth handler; subclasses make their own kinds. */
  public void createHandlers() throws ProviderException {
    this.request = new BaseRequest();
    this.authHandler = new OAuthHandlerBase();
  }

  /**
   * Sends the request the settings describe with the input's values (token, paths) and gives each row of the answer
   * to the configurer, or without one pushes it as an item of this operation.
   */
  protected void dispatch(BaseRequest request, ConnectionSettings input, ConnectionConfigurer configurer, Request settings)
      throws ProviderException {
    input.set("url", settings.getUrl());
    input.set("requesttype", settings.getMethod());
    if (settings.getBody() != null) {
      input.set("postdata", settings.getBody());
    }
    List<Map<String, String>> rows = request.call(this.context, input, settings);
    for (Map<String, String> row : rows) {
      if (configurer != null) {
        DataItem item = new DataItem();
        for (Map.Entry<String, String> value : row.entrySet()) item.set(value.getKey(), value.getValue());
        configurer.configure(item);
      } else {
        for (Map.Entry<String, String> value : row.entrySet()) this.context.setTagAttribute(value.getKey(), value.getValue());
        this.context.push();
      }
    }
  }

  public DataItem getInput() {
    return input;
  }
}
