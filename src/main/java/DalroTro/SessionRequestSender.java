package DalroTro;

import java.util.Hashtable;
import java.util.Map;

// Sends a signed IAM Roles Anywhere CreateSession request (RolesAnywhereSessionRequest.send) with the connection's
// settings (its URL sends it to this machine); the body of the answer.
public class SessionRequestSender {
  public static String send(String method, String endpointUrl, String requestBody, Hashtable headers, ConnectionSettings config)
      throws ProviderException {
    MetadataRequest request = new MetadataRequest(config, null);
    request.setMethod(method);
    request.setUrl(endpointUrl);
    request.setBody(requestBody);
    // Every header key and value must be a String, or the cast fails.
    for (Object header : headers.entrySet()) {
      request.setHeader((String) ((Map.Entry) header).getKey(), (String) ((Map.Entry) header).getValue());
    }
    // The answer's body is returned as text.
    return MetadataClient.send(request);
  }
}
