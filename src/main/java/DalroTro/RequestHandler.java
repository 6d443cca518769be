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
  // The same objects under the names the report handlers (ReportDownloader) read them by: params is the input, config
  // the connection, resultSet the context, tableName and tableDefinition the table (url, resource), outputWriter the
  // HTTP request, statement the statement the call runs for (the "statement" object), logger the connection's log.
  protected DataItem params;
  protected ProviderConnection config;
  protected ServiceContext resultSet;
  protected String tableName;
  protected TableDefinition tableDefinition;
  protected Request outputWriter;
  protected QueryRequest statement;
  protected Logger logger;
  /** The path in the answer of the element whose children are the rows. */
  protected String resultPath;
  // The report procedures' handler (MarketplaceReportRequest) reads these: settings the context, procedure the stored
  // procedure of an EXECUTE ("name=RequestReport"), basePath the url before its parameters, requestTemplate and
  // response the HTTP request and its settings (request and httpRequest).
  protected ServiceContext settings;
  protected String procedure;
  protected String basePath;
  protected BaseRequest requestTemplate;
  protected Request response;
  // A metadata handler (ColumnSchemaHandler) builds its request from httpMethod, baseUrl and path and writes its rows
  // to output, the context.
  protected String httpMethod;
  protected String baseUrl;
  protected String path;
  protected ServiceContext output;

  @Override
  public void execute(ServiceContext serviceContext) throws ProviderException {
    this.context = serviceContext;
    this.connection = (ProviderConnection) serviceContext.getObject("connection");
    this.input = new DataItem();
    ConfigReader.copySettings(serviceContext.getValueItem(), this.input, true);
    // At this point url holds the table's schema name. When it is empty, resource and options stay
    // null unless an EXECUTE fills options below.
    this.url = this.input.get("url");
    Object query = serviceContext.findObject("query");
    // Any other kind of "query" object leaves credentials null.
    this.credentials = query instanceof RequestCredentials ? (RequestCredentials) query : null;
    if (!ConfigReader.isNullOrEmpty(this.url)) {
      this.resource = ConnectionStringParser.schemaOf(this.connection).getTable(this.url);
      this.options = ConnectionStringParser.parse(serviceContext, this.url, true);
    }
    this.httpRequest = new Request();
    this.params = this.input;
    this.config = this.connection;
    this.resultSet = serviceContext;
    this.tableName = this.url;
    this.tableDefinition = this.resource;
    this.outputWriter = this.httpRequest;
    // Only a QueryRequest is kept as statement. A CallStatement is read separately below.
    this.statement = serviceContext.findObject("statement") instanceof QueryRequest ? (QueryRequest) serviceContext.findObject("statement") : null;
    this.logger = this.connection == null ? null : this.connection.getLogger();
    // an EXECUTE's procedure gives the options: its attributes and inputs
    if (serviceContext.findObject("statement") instanceof CallStatement) {
      TableDefinition called = ((CallStatement) serviceContext.findObject("statement")).getProcedure();
      this.procedure = "name=" + called.getName();
      // Options parsed from a table url take precedence. The procedure's attributes are used only
      // when no url gave any.
      if (this.options == null) this.options = new ConnectionProperties(called);
    }
    this.settings = serviceContext;
    this.response = this.httpRequest;
    // Takes method's value now ("get" unless a subclass set another before execute). A later
    // change to method is not seen here.
    this.httpMethod = this.method;
    this.output = serviceContext;
    // Must run before applyConnectionSettings, which uses authHandler, and before requestTemplate
    // takes request. Subclasses replace both handlers here.
    this.createHandlers();
    this.authHandler.applyConnectionSettings(serviceContext, this.connection, this.input);
    this.requestTemplate = this.request;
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
    // The BaseRequest reads url, requesttype and postdata from the input. A null body leaves any
    // earlier postdata in place.
    input.set("url", settings.getUrl());
    input.set("requesttype", settings.getMethod());
    if (settings.getBody() != null) {
      input.set("postdata", settings.getBody());
    }
    List<Map<String, String>> rows = request.call(this.context, input, settings);
    // With no rows, a report configurer gets nothing: the loop below has no rows to hand on.
    if (configurer instanceof ReportOperation && !rows.isEmpty()) {
      // a report handler takes the report field by field into the context's current row, which it pushes itself: the
      // column names, then each line's values, each line closed by beginRowSet; a pushed row is laid out again
      ReportOperation report = (ReportOperation) configurer;
      // Names are kept in first-seen order across all rows, so a row lacking a key still fills
      // that column, with null.
      java.util.Set<String> names = new java.util.LinkedHashSet<String>();
      for (Map<String, String> row : rows) names.addAll(row.keySet());
      for (String name : names) report.recordColumn(name);
      report.beginRowSet();
      for (Map<String, String> row : rows) {
        // Each name is first entered as null in an empty tag item, so the row keeps the header's
        // column order.
        if (this.context.getTagItem().isEmpty()) for (String name : names) this.context.getTagItem().set(name, null);
        for (String name : names) report.recordColumn(row.get(name));
        report.beginRowSet();
      }
      return;
    }
    for (Map<String, String> row : rows) {
      if (configurer != null) {
        // Each row becomes a new DataItem, so the configurer is never handed the answer's own
        // maps.
        DataItem item = new DataItem();
        for (Map.Entry<String, String> value : row.entrySet()) item.set(value.getKey(), value.getValue());
        configurer.configure(item);
      } else {
        // Without a configurer, the row's values become attributes of the context's current item,
        // and push emits it as an output row.
        for (Map.Entry<String, String> value : row.entrySet()) this.context.setTagAttribute(value.getKey(), value.getValue());
        this.context.push();
      }
    }
  }

  /** Sends the request that the input describes (its url, requesttype and postdata), as dispatch does. */
  protected void submit(BaseRequest request, ConnectionSettings input, ConnectionConfigurer configurer, Request settings) throws ProviderException {
    settings.setUrl(input.get("url"));
    settings.setMethod(input.get("requesttype"));
    // An empty postdata means no body rather than an empty body.
    settings.setBody(ConfigReader.isNullOrEmpty(input.get("postdata")) ? null : input.get("postdata"));
    dispatch(request, input, configurer, settings);
  }

  /** Runs the operation's work for the procedure that dispatches it (FeedSubmitter, CancelFeedRequest ...): by default execute. */
  public void run(ServiceContext serviceContext) throws ProviderException {
    execute(serviceContext);
  }

  /** What the operation does, for a tool that lists it; none by default. */
  public String getDescription() {
    return "";
  }

  public DataItem getInput() {
    return input;
  }

  /** Sends the request made from its parts (base url, path, method) for the service; each row of the answer goes to the configurer. */
  protected void sendRequest(String service, ProviderConnection connection, ConnectionConfigurer configurer, BaseRequest request)
      throws ProviderException {
    Request settings = new Request();
    // Base url and path are joined as they are, with no separator added. A null path adds nothing.
    settings.setUrl(request.getBaseUrl() + (request.getPath() == null ? "" : request.getPath()));
    settings.setMethod(request.getMethod());
    // Logs only when a connection is given. The table name is the one execute read.
    if (connection != null) connection.getLogger().log(2, Messages.REQUEST, "The " + service + " request of " + this.tableName + ".");
    // Uses this.input, so the url and method that dispatch writes stay on the handler's input.
    dispatch(request, this.input, configurer, settings);
  }
}
