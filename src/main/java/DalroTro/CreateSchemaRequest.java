package DalroTro;

// The CreateSchema procedure: requests a report of the given type, waits until it is done (polling with a growing
// delay), and writes the schema of its columns as CreateReportSchemaRequest does; no other name in the code.
public class CreateSchemaRequest extends CreateReportSchemaRequest {

  @Override
  public void run(ServiceContext context) throws ProviderException {
    this.execute(context);
    String tableName = required("TableName");
    String reportType = required("ReportType");
    String marketplaceId = MarketplaceRequestHandler.encodeMarket(this.input.get("MarketPlace"));
    String reportId = call("post", "reports", "{\"reportType\":\"" + reportType.replace("\"", "") + "\",\"marketplaceIds\":[\"" + marketplaceId + "\"]}").get("reportId");
    if (ConfigReader.isNullOrEmpty(reportId)) {
      throw Errors.create("The report of type " + reportType + " could not be requested.");
    }
    int delay = MarketplaceRequestHandler.useSandboxFlag(this.connection) ? 1 : 2000;
    while (true) {
      String status = call("get", "reports/" + ConfigReader.urlEncode(reportId), null).get("processingStatus");
      if (!"IN_QUEUE".equals(status) && !"IN_PROGRESS".equals(status)) break;
      ConfigReader.waitOn(new Object(), delay);
      delay = (int) (delay * 1.5);
    }
    writeSchema(context, tableName, reportType, reportContent(reportId));
  }
}
