package DalroTro;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * An HTTP call run as an operation (Request and JsonRequest in the code are its uses): it reads its url, method
 * ("requesttype"), body ("postdata") and reading settings (the "OpSettings" Request object) from its context, sends
 * the request with java.net.http.HttpClient, reads the response with a ResultReader and pushes one item per row. The
 * connection's URL property, when set, sends every request to its scheme, host and port, keeping the path and query.
 */
public class BaseRequest implements Operation {
  /**
   * Redirects are never followed, so a 3xx answer comes back as the response itself and, being
   * below 400, is read as a normal result.
   */
  private static final HttpClient CLIENT = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1)
      .connectTimeout(Duration.ofSeconds(30)).followRedirects(HttpClient.Redirect.NEVER).build();
  /**
   * HttpRequest.Builder rejects these names with IllegalArgumentException, so they are dropped;
   * the client sets them itself.
   */
  private static final Set<String> RESTRICTED_HEADERS = Set.of("host", "content-length", "connection", "expect", "upgrade");

  protected RequestContext context;
  protected Request request;
  protected Response response;
  protected ResultReader reader;
  private ByteArrayOutputStream body;
  private Logger logger;

  /** Sends the request that the context's value item describes and pushes each row of the response as an item. */
  @Override
  public void execute(ServiceContext serviceContext) throws ProviderException {
    context = new RequestContext(serviceContext, serviceContext.getValueItem());
    Object preset = context.getObject("OpSettings");
    // An OpSettings value that is not a Request is ignored, and default settings are used.
    for (Map<String, String> row : send(preset instanceof Request ? (Request) preset : null)) {
      for (Map.Entry<String, String> value : row.entrySet()) {
        serviceContext.setTagAttribute(value.getKey(), value.getValue());
      }
      serviceContext.push();
    }
  }

  /** Sends the request that the input item describes, read as the settings say; the rows of the response. */
  public List<Map<String, String>> call(ServiceContext serviceContext, ConnectionSettings input, Request settings)
      throws ProviderException {
    context = new RequestContext(serviceContext, input);
    return send(settings);
  }

  /** Builds, sends and reads the request; the rows of the response (none when it is not parsed). */
  protected List<Map<String, String>> send(Request settings) throws ProviderException {
    request = settings != null ? settings.copySettings() : new Request();
    context.setRequest(request);
    Object shared = context.getObject("connection");
    ProviderConnection connection = shared instanceof ProviderConnection ? (ProviderConnection) shared : null;
    logger = connection == null ? null : connection.getLogger();
    String method = context.getString("requesttype");
    if (!ConfigReader.isNullOrEmpty(method)) request.setMethod(method);
    String contentType = context.getString("contenttype");
    if (!ConfigReader.isNullOrEmpty(contentType)) request.setContentType(contentType);
    String postData = context.getString("postdata");
    // Text postdata is ignored for GET; a byte[] postdata below is set whatever the method.
    if (postData != null && !ConfigReader.equalsIgnoreCase(request.getMethod(), "GET")) request.setBody(postData);
    // a body of bytes (a file to upload) comes as the shared "postdata" object
    if (context.getObject("postdata") instanceof byte[]) request.setBody(context.getObject("postdata"));
    String url = context.getString("url");
    prepare(ConfigReader.isNullOrEmpty(url) ? request.getUrl() : url);
    applyContentType();
    reader = createReader();
    String target = connection == null ? null : connection.getSettings().get("URL");
    String address = request.getUrl();
    try {
      address = redirect(address, target);
      HttpRequest.Builder builder = HttpRequest.newBuilder(URI.create(address));
      // the connection's Timeout, in seconds (0: wait as long as the server takes)
      int timeout = connection == null ? 60 : ConfigReader.parseInt(connection.getSettings().get("Timeout"), 60);
      if (timeout > 0) builder.timeout(Duration.ofSeconds(timeout));
      for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
        // The names are compared in lower case, so "Content-Length" or "HOST" is dropped as well.
        if (!RESTRICTED_HEADERS.contains(header.getKey().toLowerCase())) builder.header(header.getKey(), header.getValue());
      }
      if (request.getContentType() != null) builder.header("Content-Type", request.getContentType());
      if (request.getAccept() != null) builder.header("Accept", request.getAccept());
      Object data = request.getBodyObject();
      // An empty string body is sent with no body at all, not as zero bytes.
      if (data == null || "".equals(data)) {
        builder.method(request.getMethod(), HttpRequest.BodyPublishers.noBody());
      } else {
        builder.method(request.getMethod(), HttpRequest.BodyPublishers.ofByteArray(data instanceof byte[]
            ? (byte[]) data : data.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8)));
      }
      log(2, "Sending " + request.getMethod() + " " + address);
      log(3, "Request headers: " + maskedHeaders());
      // The whole response is held in memory before it is read.
      HttpResponse<byte[]> answer = CLIENT.send(builder.build(), HttpResponse.BodyHandlers.ofByteArray());
      response = new Response(answer.statusCode());
      body = new ByteArrayOutputStream();
      for (Map.Entry<String, List<String>> header : answer.headers().map().entrySet()) {
        // Only the first value of a repeated header is kept.
        if (!header.getValue().isEmpty()) onHeader(header.getKey(), header.getValue().get(0));
      }
      // The whole body is passed in one call, so an override of onData sees a single part.
      onData(1, answer.body().length, 0, answer.body());
      byte[] content = body.toByteArray();
      // This lookup works because onHeader stores names in lower case; an override of onHeader
      // that skips storing also skips this decoding.
      if (ConfigReader.equalsIgnoreCase(response.getHeaders().get("content-encoding"), "gzip")) {
        content = GzipDecoder.decode(content, 2);
      }
      log(2, "Response status " + response.getStatusCode());
      if (response.getStatusCode() >= 400) {
        // handleError runs first; the base version throws its own RSB error, so this throw is
        // reached only when an override returns.
        ApiException error = new ApiException(response.getStatusCode(), apiMessage(content, response.getStatusCode()));
        // An override here can rethrow in its own way or return and let the ApiException go up.
        handleError(error);
        throw error;
      }
      List<Map<String, String>> rows = request.isParseResponse() ? reader.read(content) : new java.util.ArrayList<>();
      // A next-page token is kept in the connection settings and on the last row; with no token,
      // an old one is removed so it is not reused on the next call.
      String next = reader.getNextPageToken();
      if (!ConfigReader.isNullOrEmpty(next)) {
        context.getConnectionSettings().set("rows@next", next);
        if (!rows.isEmpty()) rows.get(rows.size() - 1).put("rows@next", next);
      } else if (context.getConnectionSettings().contains("rows@next")) {
        context.getConnectionSettings().remove("rows@next");
      }
      afterRequest();
      return rows;
    } catch (IOException | IllegalArgumentException e) {
      handleError(new ProviderException(ErrorCategory.RSB.code(), "The request to " + address + " failed: "
          + ConfigReader.getErrorMessage(e), e));
      throw Errors.create(e, ErrorCategory.RSB);
    } catch (InterruptedException e) {
      // The interrupt flag is set again so callers can still see the interrupt.
      Thread.currentThread().interrupt();
      throw Errors.create(e, ErrorCategory.RSB);
    }
  }

  /** The url sent to the target's scheme, host and port (when a target is set), keeping its path and query. */
  public static String redirect(String url, String target) {
    if (ConfigReader.isNullOrEmpty(target)) return url;
    URI to = URI.create(target);
    URI from = URI.create(url);
    String path = from.getRawPath() == null ? "" : from.getRawPath();
    return to.getScheme() + "://" + to.getRawAuthority() + (path.startsWith("/") ? path : "/" + path)
        + (from.getRawQuery() == null ? "" : "?" + from.getRawQuery());
  }

  /** The API's own message from an error body: the codes and messages of "errors", or LWA's error and description. */
  public static String apiMessage(byte[] content, int statusCode) {
    // Precedence is an "errors" array ("c1: m1; c2: m2"), then "error" with "error_description",
    // then "message" or "Message".
    String text = new String(content, java.nio.charset.StandardCharsets.UTF_8).trim();
    try {
      JsonNode root = new ObjectMapper().readTree(text);
      StringBuilder message = new StringBuilder();
      if (root != null && root.path("errors").isArray()) {
        for (JsonNode error : root.path("errors")) {
          if (message.length() > 0) message.append("; ");
          message.append(error.path("code").asText("")).append(": ").append(error.path("message").asText(""));
        }
      } else if (root != null && root.has("error")) {
        message.append(root.path("error").asText()).append(": ").append(root.path("error_description").asText(""));
      } else if (root != null && (root.has("message") || root.has("Message"))) {
        message.append(root.has("message") ? root.path("message").asText() : root.path("Message").asText());
      }
      if (message.length() > 0) return message.toString();
    } catch (IOException e) {
      // not JSON: the text itself is the message
    }
    // A body that is JSON but has none of those fields is returned as raw text; an empty body
    // gives "HTTP status 503", for example.
    return text.isEmpty() ? "HTTP status " + statusCode : text;
  }

  /** Sets the url the request goes to; subclasses add their parameters and headers. */
  public void prepare(String serviceUrl) throws ProviderException {
    if (ConfigReader.isNullOrEmpty(serviceUrl)) {
      throw Errors.create(ErrorCategory.RSB, "The request has no url.");
    }
    request.setUrl(serviceUrl);
  }

  /** JSON requests send and accept JSON unless a content type is already set. */
  public void applyContentType() throws ProviderException {
    // A request with an empty body gets no Content-Type; Accept is always filled in.
    if (request.getContentType() == null && !ConfigReader.isNullOrEmpty(request.getBody())) {
      request.setContentType("application/json");
    }
    if (request.getAccept() == null) request.setAccept("application/json");
  }

  public ResultReader createReader() throws ProviderException {
    return ResultReader.create(request.getRequestType(), context);
  }

  public void afterRequest() throws ProviderException {
  }

  /** An error of the call as a ProviderException. */
  public void handleError(Exception e) throws ProviderException {
    if (e != null) throw Errors.create(e, ErrorCategory.RSB);
  }

  /** A response header (its name kept in lower case). */
  public void onHeader(String hdrName, String hdrValue) {
    // Names are lower-cased so later lookups, such as "content-encoding", match whatever case the
    // server used.
    response.getHeaders().put(hdrName.toLowerCase(), hdrValue);
  }

  /** A part of the response body. */
  public void onData(int dataType, long contentLength, int reserved, byte[] data) {
    body.write(data, 0, data.length);
  }

  private String maskedHeaders() {
    StringBuilder text = new StringBuilder();
    for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
      // Sensitive header names must be held in lower case to match.
      boolean secret = request.getSensitiveHeaders().contains(header.getKey().toLowerCase());
      text.append(header.getKey()).append('=').append(secret ? "****" : header.getValue()).append("; ");
    }
    return text.toString();
  }

  private void log(int level, String message) {
    if (logger != null) logger.log(level, Messages.REQUEST, message);
  }

  // A request given by its parts (a metadata handler's): the base url, the path after it and the method.
  private String baseUrl;
  private String path;
  private String method = "GET";

  public void setBaseUrl(String baseUrl) {
    this.baseUrl = baseUrl;
  }

  public String getBaseUrl() {
    return baseUrl;
  }

  public void setPath(String path) {
    this.path = path;
  }

  public String getPath() {
    return path;
  }

  public void setMethod(String method) {
    // A null method becomes "GET", and any other value is upper-cased.
    this.method = method == null ? "GET" : method.toUpperCase();
  }

  public String getMethod() {
    return method;
  }
}
