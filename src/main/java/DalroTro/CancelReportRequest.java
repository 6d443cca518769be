package DalroTro;

// The CancelReportRequests procedure: cancels the report of the given id (DELETE on the reports API) and gives
// Success; no other name in the code.
public class CancelReportRequest extends MarketplaceRequestHandler {

  @Override
  public void run(ServiceContext context) throws ProviderException {
    this.execute(context);
    String reportId = this.input.get("ReportId");
    if (ConfigReader.isNullOrEmpty(reportId)) {
      throw Errors.missingParam("ReportId");
    }
    this.url = this.encodeValue(this.input.get("MarketPlace")) + "/reports/2021-06-30/reports/" + ConfigReader.urlEncode(reportId);
    this.method = "delete";
    this.sendRequest(row -> { });
    context.setOutput("Success", "true");
    context.pushRow();
  }
}
