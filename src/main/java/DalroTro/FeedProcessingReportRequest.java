/*
 * Downloads one feed document in two requests: the first asks the feeds documents endpoint for the
 * document's metadata, and the second fetches its content from the url that metadata gives. Both
 * requests go through sendRequest, which passes each answer row to the list given to it. The input
 * that the first request reads, and the options set between the two requests, are shared state on
 * the handler, so the second request only changes after the first has returned. The content ends
 * up either in the FileData output or in a file at DownloadPath, and one Success row is pushed.
 */
package DalroTro;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

// The GetFeedProcessingReport procedure: downloads a feed document as FileData or to DownloadPath; no other name in the code.
public class FeedProcessingReportRequest extends MarketplaceRequestHandler {
  /** The input that holds the document id. */
  private final String documentIdName;

  public FeedProcessingReportRequest(String documentIdName) {
    this.documentIdName = documentIdName;
  }

  @Override
  public void run(ServiceContext context) throws ProviderException {
    this.execute(context);
    String documentId = this.input.get(documentIdName);
    if (ConfigReader.isNullOrEmpty(documentId)) {
      // A null or empty document id fails here, before any access check or request is made.
      throw Errors.missingParameter(documentIdName);
    }
    String downloadPath = this.input.get("DownloadPath");
    if (!ConfigReader.isNullOrEmpty(downloadPath)) {
      // The disk access check runs only when a file will be written, and it runs before any
      // network call.
      this.connection.checkAccess("diskio", "GetFeedProcessingReport");
    }
    this.url = this.getApiHost(this.input.get("MarketPlace")) + "/feeds/2021-06-30/documents/" + ConfigReader.urlEncode(documentId);
    List<ConnectionSettings> documents = new ArrayList<ConnectionSettings>();
    this.sendRequest(documents::add);
    // Only the first answer row is used; if there is no row, or its url is empty, the download
    // cannot go on.
    if (documents.isEmpty() || ConfigReader.isNullOrEmpty(documents.get(0).get("url"))) {
      throw Errors.failure("The feed document {0} has no download url.", new Object[] { documentId });
    }
    // the download url is presigned: it is sent without the token and signature
    this.url = documents.get(0).get("url");
    this.input.set("noSignature", "true");
    this.input.set("compressionAlgorithm", documents.get(0).get("compressionAlgorithm"));
    // RAW is added only after the metadata request has returned, so it affects just the content
    // download.
    this.httpRequest.addOption(RequestType.RAW);
    List<ConnectionSettings> content = new ArrayList<ConnectionSettings>();
    this.sendRequest(content::add);
    // With no answer row the data is an empty string rather than null, so FileData gets "" and the
    // file write below gets zero bytes.
    String data = content.isEmpty() ? "" : content.get(0).get("content");
    if (ConfigReader.isNullOrEmpty(downloadPath)) {
      context.setOutput("FileData", data);
    } else {
      // Level 2 writes the bytes as a plain file, with no AES key.
      SecureFileUtils.writeFileBytesDefault(context, data.getBytes(StandardCharsets.UTF_8), downloadPath, 2);
    }
    context.setOutput("Success", "true");
    context.pushRow();
  }
}
