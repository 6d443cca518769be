package DalroTro;

import java.nio.file.Files;
import java.nio.file.Paths;

// The credentials of EKS Pod Identity: the agent's url (AWS_CONTAINER_CREDENTIALS_FULL_URI) is asked with the
// token of the file AWS_CONTAINER_AUTHORIZATION_TOKEN_FILE (or the token AWS_CONTAINER_AUTHORIZATION_TOKEN); each
// is the connection's setting of that name, else the environment's.
public class PodIdentityProvider {
  static final String AGENT_URL = "http://169.254.170.23/v1/credentials";

  public static TemporaryCredentials fetchCredentials(ProviderConnection connection) throws ProviderException {
    // A missing or empty setting falls back to the agent's link-local address.
    String url = ConfigReader.defaultIfEmpty(setting(connection, "AWS_CONTAINER_CREDENTIALS_FULL_URI"), AGENT_URL);
    String token = setting(connection, "AWS_CONTAINER_AUTHORIZATION_TOKEN");
    String tokenFile = setting(connection, "AWS_CONTAINER_AUTHORIZATION_TOKEN_FILE");
    try {
      // A named token file wins over a direct token. It is read as UTF-8 and trimmed, so a
      // trailing newline is not sent.
      if (!ConfigReader.isNullOrEmpty(tokenFile)) token = new String(Files.readAllBytes(Paths.get(tokenFile)), "UTF-8").trim();
    } catch (java.io.IOException e) {
      throw CredentialErrors.create("The EKS Pod Identity token file " + tokenFile + " cannot be read: " + ConfigReader.getErrorMessage(e));
    }
    if (ConfigReader.isNullOrEmpty(token)) {
      throw CredentialErrors.create("EKSPodIdentity needs AWS_CONTAINER_AUTHORIZATION_TOKEN_FILE or AWS_CONTAINER_AUTHORIZATION_TOKEN.");
    }
    MetadataRequest request = new MetadataRequest(connection.getSettings(), connection.getLogger());
    request.setUrl(url);
    // The token alone is the Authorization value, with no scheme in front of it.
    request.setHeader("Authorization", ConfigReader.sanitizeHeader(token));
    // The agent's JSON answer is read for these four fields.
    return TemporaryCredentials.fromJson(MetadataClient.send(request), "AccessKeyId", "SecretAccessKey", "Token", "Expiration");
  }

  /**
   * AWS_CONTAINER_AUTHORIZATION_TOKEN is looked up as AWSCONTAINERAUTHORIZATIONTOKEN; an empty
   * connection value falls back to the environment.
   */
  private static String setting(ProviderConnection connection, String name) {
    // the driver keeps its property names without underscores
    return ConfigReader.defaultIfEmpty(connection.get(name.replace("_", "")), System.getenv(name));
  }
}
