package DalroTro;

// The base of the AWS credential sources that ask a metadata service (InstanceCredentialsProvider): it sends their
// requests and reads the credentials JSON of the last one (AccessKeyId, SecretAccessKey, Token, Expiration).
public abstract class BaseCredentialsProvider {
  protected TemporaryCredentials credentials;

  public abstract void addCredentials(ProviderConnection connection, ConnectionSettings config) throws ProviderException;

  /** The credentials the last request gave, or null. */
  public TemporaryCredentials getCredentials() {
    return credentials;
  }

  /** What every request of the source sends: it takes any type of answer (names are text, credentials JSON). */
  protected void addDefaults(MetadataRequest request) {
    request.setAccept("*/*");
  }

  /** Sends the request; with readCredentials its answer is the credentials. The body of the answer. */
  protected String execute(MetadataRequest request, String method, String body, String contentType, boolean readCredentials)
      throws ProviderException {
    // All four are set on every call, so nothing of a previous call on the same request carries
    // over.
    request.setMethod(method);
    request.setBody(body);
    request.setContentType(contentType);
    // Credentials are parsed only when readCredentials is set, so other calls leave the last
    // credentials in place.
    String answer = new MetadataClient(request).fetch();
    if (readCredentials) {
      credentials = TemporaryCredentials.fromJson(answer, "AccessKeyId", "SecretAccessKey", "Token", "Expiration");
    }
    return answer;
  }
}
