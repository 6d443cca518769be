package DalroTro;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

// The GetReport procedure: MarketplaceReportRequest reads the report document of the given id (its url and
// compression, with a restricted data token for IsRestrictedReport), then the content is downloaded and given as
// FileData, or written to DownloadPath; no other name in the code.
public class ReportDocumentRequest extends CreateReportSchemaRequest {

  @Override
  public void run(ServiceContext context) throws ProviderException {
    this.execute(context);
    String documentId = required("ReportDocumentId");
    String downloadPath = this.input.get("DownloadPath");
    if (!ConfigReader.isNullOrEmpty(downloadPath)) {
      // Writing to disk needs the diskio permission, checked before the document is looked up or
      // downloaded.
      this.connection.checkAccess("diskio", "GetReport");
    }
    // the values of the document request, as the report views send it
    ConnectionSettings call = context.createItem();
    // The call starts from the value item's settings; the fields below are then set on it.
    ConfigReader.copySettings(context.getValueItem(), call, true);
    call.set("operationName", "GetReport");
    call.set("StoredProcedureExecuted", "false");
    call.set("api", "reports");
    call.set("operation", "documents");
    // The document id is sent as a request parameter name and value pair.
    call.add("requestparametername", "ReportDocumentId");
    call.add("requestparametervalue", documentId);
    ConnectionSettings[] documents = context.queryOperation(
        new MarketplaceReportRequest(new String[] { "compressionAlgorithm", "url" })::dispatchRequest, call);
    // No document, or one without a url, is an error rather than empty output.
    if (documents.length == 0 || ConfigReader.isNullOrEmpty(documents[0].get("url"))) {
      throw Errors.create("The report document " + documentId + " has no download url.");
    }
    // Only the first document is used.
    String data = download(documents[0].get("url"), documents[0].get("compressionAlgorithm"));
    if (ConfigReader.isNullOrEmpty(downloadPath)) {
      // Without DownloadPath the text goes out as FileData; with it, the text is written as UTF-8
      // bytes and FileData stays unset.
      context.setOutput("FileData", data);
    } else {
      SecureFileUtils.writeFileBytesDefault(context, data.getBytes(StandardCharsets.UTF_8), downloadPath, 2);
    }
    context.setOutput("Success", "true");
    context.pushRow();
  }

  /** The text at a document's url (gunzipped when the compression algorithm is GZIP). */
  protected String download(String documentUrl, String compressionAlgorithm) throws ProviderException {
    // the document's url is presigned: it is sent without the token and signature
    this.input.set("noSignature", "true");
    // The compression algorithm travels in the input so that a GZIP response can be gunzipped.
    this.input.set("compressionAlgorithm", compressionAlgorithm);
    this.httpRequest.addOption(RequestType.RAW);
    // This overwrites the handler's own url and method; download leaves them changed.
    this.url = documentUrl;
    this.method = "get";
    List<ConnectionSettings> content = new ArrayList<ConnectionSettings>();
    this.sendRequest(content::add);
    // If no row was read, the result is an empty string; otherwise it is the first row's "content"
    // column.
    return content.isEmpty() ? "" : content.get(0).get("content");
  }
}
