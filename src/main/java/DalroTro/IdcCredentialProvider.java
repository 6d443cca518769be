/*
 * Gets temporary AWS credentials in two steps that must run in order: exchangeToken turns the
 * access token into an identity token, and the caller then passes that token to fetchCredentials.
 * Both steps build a MetadataRequest from the connection's settings and logger and send it with
 * MetadataClient. They put the AWSRegion region code into the service host name. The read and
 * quote helpers keep JSON handling inside exchangeToken, covering both the request body and the
 * answer.
 */
package DalroTro;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

// The credentials of AuthScheme AwsDataZoneIDC: the IAM Identity Center OAuth access token is exchanged for an
// identity token (the OIDC service's CreateTokenWithIAM, jwt-bearer grant, the DataZone domain as client), which
// then gets the DataZone environment's temporary AWS credentials (GetEnvironmentCredentials). Hosts follow AWSRegion.
public class IdcCredentialProvider {
  public static String exchangeToken(ProviderConnection connection, String accessToken, String domainId) throws ProviderException {
    MetadataRequest request = new MetadataRequest(connection.getSettings(), connection.getLogger());
    request.setMethod("POST");
    request.setUrl("https://oidc." + AuthHelper.regionCode(connection.get("AWSRegion")) + ".amazonaws.com/token?aws_iam=t");
    request.setContentType("application/json");
    // The body is built by string concatenation, so each value goes through quote to become an
    // escaped JSON string literal.
    request.setBody("{\"clientId\":" + quote(domainId) + ",\"grantType\":\"urn:ietf:params:oauth:grant-type:jwt-bearer\",\"assertion\":"
        + quote(accessToken) + "}");
    // path and asText("") give "" both when idToken is missing and when it is empty, so both cases
    // reach the error below.
    String idToken = read(MetadataClient.send(request)).path("idToken").asText("");
    if (idToken.isEmpty()) throw CredentialErrors.create("The token exchange for the DataZone domain " + domainId + " gave no identity token.");
    return idToken;
  }

  public static TemporaryCredentials fetchCredentials(ProviderConnection connection, String identityToken, String domainId, String environmentId)
      throws ProviderException {
    MetadataRequest request = new MetadataRequest(connection.getSettings(), connection.getLogger());
    // The ids are URL-encoded, so a '/' in an id stays inside its own path segment.
    request.setUrl("https://datazone." + AuthHelper.regionCode(connection.get("AWSRegion")) + ".api.aws/v2/domains/"
        + ConfigReader.urlEncode(domainId) + "/environments/" + ConfigReader.urlEncode(environmentId) + "/credentials");
    request.setHeader("Authorization", "Bearer " + ConfigReader.sanitizeHeader(identityToken));
    // The answer's field names are passed to fromJson, which builds the credentials from them.
    return TemporaryCredentials.fromJson(MetadataClient.send(request), "accessKeyId", "secretAccessKey", "sessionToken", "expiration");
  }

  private static JsonNode read(String json) throws ProviderException {
    try {
      return new ObjectMapper().readTree(json);
    } catch (java.io.IOException e) {
      // A Jackson parse failure becomes a credential error carrying the parser's message.
      throw CredentialErrors.create("The token exchange answer is not JSON: " + ConfigReader.getErrorMessage(e));
    }
  }

  private static String quote(String text) {
    // The TextNode's text form is the value wrapped in quotes with JSON escaping, and a null value
    // becomes "".
    return new com.fasterxml.jackson.databind.node.TextNode(text == null ? "" : text).toString();
  }
}
