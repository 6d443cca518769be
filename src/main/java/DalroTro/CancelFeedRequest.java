package DalroTro;

// The CancelFeed procedure: cancels a feed by its id and gives Success; no other name in the code.
public class CancelFeedRequest extends MarketplaceRequestHandler {

  @Override
  public void run(ServiceContext context) throws ProviderException {
    this.execute(context);
    String feedId = this.input.get("FeedId");
    if (ConfigReader.isNullOrEmpty(feedId)) {
      throw Errors.missingParameter("FeedId");
    }
    this.url = this.encodeValue(this.input.get("MarketPlace")) + "/feeds/2021-06-30/feeds/" + ConfigReader.urlEncode(feedId);
    this.method = "delete";
    this.sendRequest(row -> { });
    context.setOutput("Success", "true");
    context.pushRow();
  }
}
