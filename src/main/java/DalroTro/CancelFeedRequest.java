package DalroTro;

// The CancelFeed procedure: cancels a feed by its id and gives Success (CancelReportRequest cancels a report the same way).
public class CancelFeedRequest extends MarketplaceRequestHandler {
  /** The input that holds the id, and the path of the API's resources of that kind. */
  private final String idName;
  private final String path;

  public CancelFeedRequest() {
    this("FeedId", "/feeds/2021-06-30/feeds/");
  }

  protected CancelFeedRequest(String idName, String path) {
    this.idName = idName;
    this.path = path;
  }

  @Override
  public void run(ServiceContext context) throws ProviderException {
    this.execute(context);
    String id = this.input.get(idName);
    if (ConfigReader.isNullOrEmpty(id)) {
      throw Errors.missingParameter(idName);
    }
    // The id is URL-encoded so a slash or space in it stays within one path segment. For example,
    // FeedId 123 gives ".../feeds/2021-06-30/feeds/123".
    this.url = this.getApiHost(this.input.get("MarketPlace")) + path + ConfigReader.urlEncode(id);
    this.method = "delete";
    // The response has no rows to read, so each row is ignored. Success is pushed only when
    // sendRequest returns without throwing.
    this.sendRequest(row -> { });
    context.setOutput("Success", "true");
    context.pushRow();
  }
}
