package DalroTro;

// What a request handler is asked to fetch: the statement whose request it builds (its endpoint) and the API that answers it.
public class RequestCredentials {
  private final SelectStatement endpoint;
  private final ApiKind apiKind;

  public RequestCredentials(SelectStatement endpoint, ApiKind apiKind) {
    this.endpoint = endpoint;
    this.apiKind = apiKind;
  }

  /**
   * Empty means there is no statement to fetch for. The API kind is not considered.
   */
  public boolean isEmpty() { return endpoint == null; }
  public SelectStatement getEndpoint() { return endpoint; }
  public ApiKind getApiKind() { return apiKind; }
}
