package DalroTro;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

// One Selling Partner API request made for a statement (the base of ApiRequestProcessor, InsertOperation and
// ListingsItemsRequest): the procedure's inputs become the body (builder) and path parameters (pathParameters), the request
// goes to the url of the procedure's other:fullurl and other:pathurl, and the JSON answer is mapped into rows.
public abstract class AbstractApiCall {
  /** The context of the call: its values are the inputs, its output item the row being built. */
  protected ServiceContext context;
  /** The connection, whose schema and settings the call uses. */
  protected ProviderConnection properties;
  protected CallStatement statement;
  /** The name of the procedure. */
  protected String procedureName;
  /** The procedure's attributes, and the request's extra header ("header:name", "header:value"). */
  protected DataItem requestContext = new DataItem();
  /** The response path whose value is the downloaded file data (other:contentxpath), or null. */
  protected String contentXpath;
  protected String downloadedData;
  /** The path parameters: each replaces {name} in the url. */
  protected List<NameValuePair> pathParameters = new ArrayList<NameValuePair>();
  protected RequestBodyBuilder builder = new RequestBodyBuilder();

  /** Runs the call for a procedure (EXECUTE); each call class overrides the form it is run with. */
  public void execute(ProviderSession con, CallStatement stmt, ResultCallback callback) throws ProviderException {
    throw Errors.create("The procedure cannot be run by " + getClass().getSimpleName() + ".");
  }

  /** Runs the call for an INSERT, UPDATE or DELETE on an API table (ApiWriteStatement); each call class overrides the form it is run with. */
  public void execute(ProviderConnection connection, BaseCursorStatement statement, ExecutionContext executionContext) throws ProviderException {
    throw Errors.create("The statement cannot be run by " + getClass().getSimpleName() + ".");
  }

  public abstract String getHttpMethod() throws ProviderException;

  /** Reads the inputs into the request. */
  public void prepare() throws ProviderException {
  }

  /** Takes the call's connection, statement and context; with prepare set, prepare reads the inputs. */
  protected void configure(ProviderSession con, CallStatement stmt, ResultCallback callback, boolean prepare) throws ProviderException {
    this.properties = con;
    this.statement = stmt;
    this.context = callback.getContext();
    this.procedureName = stmt.getProcedure().getName();
    for (Map.Entry<String, String> attribute : stmt.getProcedure().getAttributes().entrySet()) {
      String name = attribute.getKey().replaceFirst("^other:", "");
      requestContext.set(name, attribute.getValue());
      // the procedure's own settings ("other:multipleRows") are inputs of each call that does not give them
      if (!name.equals(attribute.getKey()) && context.getValueItem().get(name) == null) context.getValueItem().set(name, attribute.getValue());
    }
    this.contentXpath = requestContext.get("contentxpath");
    if (prepare) prepare();
  }

  /** The request's url: the marketplace's API host, the procedure's path with the path parameters filled in (or added as its query). */
  protected String buildUrl() throws ProviderException {
    String template = ConfigReader.defaultIfEmpty(requestContext.get("fullurl"), "") + ConfigReader.defaultIfEmpty(requestContext.get("pathurl"), "");
    String path = ConnectionStringParser.bindPath(new ArrayList<NameValuePair>(pathParameters), template);
    // a path parameter that the path has no place for goes into its query string
    for (NameValuePair parameter : pathParameters) {
      if (template.toLowerCase().contains("{" + parameter.getName().toLowerCase() + "}")) continue;
      path += (path.contains("?") ? "&" : "?") + ConfigReader.urlEncode(parameter.getName()) + "=" + ConfigReader.urlEncode(parameter.getValue());
    }
    ConnectionStringParser.requireFilled(path);
    String marketplace = ConfigReader.defaultIfEmpty(properties.get("MarketPlace"), MarketplaceDefaults.DEFAULT_VALUES[0]);
    return MarketplaceRequestHandler.getApiHost(marketplace, MarketplaceRequestHandler.useSandboxFlag(properties)) + "/" + path;
  }

  /** Sends the request with the access token and hands the JSON answer to the mapper; DownloadPath gets the file data. */
  protected void invokeRequest(String method, String contentType, String body, JsonRowMapper mapper) throws ProviderException {
    DataItem input = new DataItem();
    new AmazonOAuthHandler().applyConnectionSettings(context, properties, input);
    // a statement's call on Destinations or on one subscription goes with a grantless token
    if (operation != null) builder.applyToken(properties, context, input);
    input.set("url", buildUrl());
    input.set("requesttype", method);
    if (!ConfigReader.equalsIgnoreCase(method, "GET") && !ConfigReader.isNullOrEmpty(body)) {
      input.set("postdata", body);
      input.set("contenttype", contentType);
    }
    Request settings = new Request();
    settings.setFormat(RequestType.RAW);
    if (!ConfigReader.isNullOrEmpty(requestContext.get("header:name"))) {
      settings.setHeader(requestContext.get("header:name"), requestContext.get("header:value"));
    }
    List<Map<String, String>> rows = new AmazonRequest().call(context, input, settings);
    mapper.map(rows.isEmpty() ? "" : rows.get(0).get("content"));
    String downloadPath = context.getInput("DownloadPath");
    if (!ConfigReader.isNullOrEmpty(downloadPath) && downloadedData != null) {
      try {
        Files.write(Paths.get(downloadPath), downloadedData.getBytes(StandardCharsets.UTF_8));
      } catch (java.io.IOException e) {
        throw Errors.create(e, ErrorCategory.RSB);
      }
    }
  }

  // The calls of an INSERT, UPDATE or DELETE on an API table (InsertOperation, ListingsItemsRequest, DeleteOperation).

  /** The name of the table the statement changes. */
  protected String operation;
  /** The script session the call runs in: the count of changed rows and the rows it gives back go there (ResultWriter). */
  protected ExecutionContext config;

  /**
   * Takes the statement on an API table: its values and keys go to builder, the path of its request to requestContext.
   */
  protected void initialize(ProviderConnection connection, BaseCursorStatement statement, ExecutionContext executionContext) throws ProviderException {
    this.properties = connection;
    this.config = executionContext;
    this.context = new ItemOperations(executionContext);
    connection.setSession(executionContext);
    this.operation = statement.getQuery().getTableName();
    builder.read(connection, statement, connection.getTableSchema(null, null, operation, true));
    // a request to the table's list (POST) adds to it; any other goes to one item
    requestContext.set("fullurl", builder.buildPath(connection, !"POST".equals(getHttpMethod())));
    requestContext.set("pathurl", "");
  }

  /** How the answer is read: each element at the path, with the renamed paths' values, is handed to the handler. */
  protected JsonRowMapper createRequest(String path, ResultHandler handler, Hashtable<String, String> renames) {
    JsonRowMapper mapper = new JsonRowMapper(context);
    mapper.setRepeatPaths(new ArrayList<String>(java.util.Arrays.asList(path)));
    mapper.setPathRenames(renames);
    mapper.setPushRows(false);
    mapper.setListener(handler::handleResponse);
    return mapper;
  }

  /** Sends the request with the body; the answer is not read. */
  protected void invokeWithParams(String method, String contentType, String body) throws ProviderException {
    JsonRowMapper mapper = new JsonRowMapper(context);
    mapper.setPushRows(false);
    invokeRequest(method, contentType, body, mapper);
  }

  protected static Vector toVector(String[] values) {
    return new Vector(java.util.Arrays.asList(values));
  }
}
