package DalroTro;

// The CancelReportRequests procedure: cancels the report of the given id (DELETE on the reports API) and gives
// Success, as CancelFeedRequest cancels a feed; no other name in the code.
public class CancelReportRequest extends CancelFeedRequest {
  public CancelReportRequest() {
    // This is the same DELETE flow as a feed, with the report id's input name and path.
    super("ReportId", "/reports/2021-06-30/reports/");
  }
}
