package DalroTro;

import java.util.LinkedHashMap;
import java.util.Map;

// The status and headers (names in lower case) of an HTTP response that a BaseRequest received.
public class Response {
  private final int statusCode;
  /**
   * Kept in insertion order and mutable: headers are added through getHeaders(). Names are not
   * lower-cased here, so whoever adds them must do so.
   */
  private final Map<String, String> headers = new LinkedHashMap<>();

  public Response(int statusCode) {
    this.statusCode = statusCode;
  }

  public int getStatusCode() { return statusCode; }
  public Map<String, String> getHeaders() { return headers; }
}
