package DalroTro;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

// One HTTP request and how its response is read (method, url, headers, body, reader type, data path, mapped columns);
// the code also names it OperationSettings (the "OpSettings" object an operation reads) and a handler's httpRequest.
public class Request {
  /**
   * setMethod upper-cases, so "post" becomes "POST", and null falls back to GET.
   */
  private String method = "GET";
  private String url;
  /**
   * Headers keep the order they were set in; names are matched with case.
   */
  private final Map<String, String> headers = new LinkedHashMap<>();
  private Object body;
  private String contentType;
  private String accept;
  private RequestType requestType = RequestType.JSON;
  private String dataPath;
  private String rootPath;
  private String tableName;
  private ConnectionSettings input;
  private boolean parseResponse = true;
  private final Map<String, String> columnPaths = new LinkedHashMap<>();
  private final HashSet<String> sensitiveHeaders = new HashSet<>();
  private final HashSet<String> sensitiveFields = new HashSet<>();

  public String getMethod() { return method; }
  public void setMethod(String method) { this.method = method == null ? "GET" : method.toUpperCase(); }
  public String getUrl() { return url; }
  public void setUrl(String url) { this.url = url; }
  public Map<String, String> getHeaders() { return headers; }
  public void setHeader(String name, String value) {
    // A null value removes the header instead of storing null.
    if (value == null) headers.remove(name); else headers.put(name, value);
  }
  /** The body as text (bytes read as UTF-8), or null. */
  public String getBody() {
    // The body must be a String, a byte[] or null here; a byte[] is decoded as UTF-8.
    return body instanceof byte[] ? new String((byte[]) body, java.nio.charset.StandardCharsets.UTF_8) : (String) body;
  }
  public Object getBodyObject() { return body; }
  public void setBody(Object body) { this.body = body; }
  /**
   * Same as setBody.
   */
  public void setPostData(Object postData) { this.body = postData; }
  public String getContentType() { return contentType; }
  public void setContentType(String contentType) { this.contentType = contentType; }
  public String getAccept() { return accept; }
  public void setAccept(String accept) { this.accept = accept; }
  public RequestType getRequestType() { return requestType; }
  public void setFormat(RequestType format) { this.requestType = format; }
  /**
   * Replaces the type rather than adding to it: the last call wins.
   */
  public void addOption(RequestType option) { this.requestType = option; }
  public String getDataPath() { return dataPath; }
  public void setDataPath(String dataPath) { this.dataPath = dataPath; }
  public String getRootPath() { return rootPath; }
  public void setRootPath(String rootPath) { this.rootPath = rootPath; }
  /** Nested objects of the answer always become columns of their own ("a.b"), as the readers read them; kept for the report handler that asks for it. */
  public void setFlatten(boolean flatten) { }
  public String getTableName() { return tableName; }
  public void setTableName(String tableName) { this.tableName = tableName; }
  public ConnectionSettings getInput() { return input; }
  public void setInput(ConnectionSettings input) { this.input = input; }
  public boolean isParseResponse() { return parseResponse; }
  public void setParseResponse(boolean parseResponse) { this.parseResponse = parseResponse; }
  /** The column takes the value at the path (relative to the row element) instead of the row's own names. */
  public void mapColumn(String column, String path) { columnPaths.put(column, path); }
  public Map<String, String> getColumnPaths() { return columnPaths; }
  public HashSet<String> getSensitiveHeaders() { return sensitiveHeaders; }
  public HashSet<String> getSensitiveFields() { return sensitiveFields; }

  /** A fresh request with this one's reading settings (type, paths, table, mapped columns) and headers. */
  public Request copySettings() {
    // Content type, accept, input and the sensitive sets are not copied.
    Request copy = new Request();
    copy.requestType = requestType;
    copy.dataPath = dataPath;
    copy.rootPath = rootPath;
    copy.tableName = tableName;
    copy.parseResponse = parseResponse;
    // The maps are copied, so changing the copy's headers or paths leaves this request alone.
    copy.columnPaths.putAll(columnPaths);
    copy.headers.putAll(headers);
    copy.method = method;
    copy.url = url;
    // The body object is shared, not duplicated.
    copy.body = body;
    return copy;
  }
}
