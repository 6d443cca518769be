package DalroTro;

// AWS temporary credentials (key, secret, session token, expiry in milliseconds since 1970) as a credential source
// returns them: read from the JSON of the instance metadata service, EKS Pod Identity or DataZone.
public class TemporaryCredentials {
  public final String accessKey;
  public final String secretKey;
  public final String sessionToken;
  public final long expires;

  public TemporaryCredentials(String accessKey, String secretKey, String sessionToken, long expires) {
    this.accessKey = accessKey;
    this.secretKey = secretKey;
    this.sessionToken = sessionToken;
    this.expires = expires;
  }

  /** The credentials of a JSON answer with the names given ({"AccessKeyId", "SecretAccessKey", "Token", "Expiration"}). */
  public static TemporaryCredentials fromJson(String json, String... names) throws ProviderException {
    try {
      com.fasterxml.jackson.databind.JsonNode root = new com.fasterxml.jackson.databind.ObjectMapper().readTree(json);
      String accessKey = root == null ? "" : root.path(names[0]).asText("");
      if (accessKey.isEmpty()) throw CredentialErrors.create("The credentials answer has no " + names[0] + ".");
      String expiration = root.path(names[3]).asText("");
      long expires = expiration.isEmpty() ? Long.MAX_VALUE
          : expiration.matches("\\d+") ? Long.parseLong(expiration) * 1000 : DateTime.parse(expiration).getMillis();
      return new TemporaryCredentials(accessKey, root.path(names[1]).asText(""), root.path(names[2]).asText(null), expires);
    } catch (java.io.IOException e) {
      throw CredentialErrors.create("The credentials answer is not JSON: " + ConfigReader.getErrorMessage(e));
    }
  }
}
