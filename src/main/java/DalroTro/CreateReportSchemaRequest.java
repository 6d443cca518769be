package DalroTro;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

// The CreateReportSchema procedure: reads the document of a finished report, takes its header line (tab or comma
// separated) as the columns and writes a schema file (TableName.rsd, a view of text columns) to the Location folder,
// giving its text as FileData; CreateSchemaRequest requests the report first. No other name in the code.
public class CreateReportSchemaRequest extends MarketplaceRequestHandler {

  @Override
  public void run(ServiceContext context) throws ProviderException {
    this.execute(context);
    String reportId = required("ReportId");
    String reportName = required("ReportName");
    writeSchema(context, ConfigReader.defaultIfEmpty(this.input.get("TableName"), reportName), reportName, reportContent(reportId));
  }

  protected String required(String name) throws ProviderException {
    if (ConfigReader.isNullOrEmpty(this.input.get(name))) {
      throw Errors.missingParam(name);
    }
    return this.input.get(name);
  }

  /** The answer of a call to the reports API (a path under reports/2021-06-30). */
  protected ConnectionSettings call(String method, String path, String body) throws ProviderException {
    this.url = this.encodeValue(this.input.get("MarketPlace")) + "/reports/2021-06-30/" + path;
    this.method = method;
    this.postData = body;
    List<ConnectionSettings> rows = new ArrayList<ConnectionSettings>();
    this.sendRequest(rows::add);
    return rows.isEmpty() ? new DataItem() : rows.get(0);
  }

  /** The content of the report's document; the report must be DONE. */
  protected String reportContent(String reportId) throws ProviderException {
    ConnectionSettings report = call("get", "reports/" + ConfigReader.urlEncode(reportId), null);
    if (!"DONE".equals(report.get("processingStatus")) || ConfigReader.isNullOrEmpty(report.get("reportDocumentId"))) {
      throw Errors.create("The report " + reportId + " has no document: its processingStatus is " + report.get("processingStatus") + ".");
    }
    ConnectionSettings document = call("get", "documents/" + ConfigReader.urlEncode(report.get("reportDocumentId")), null);
    return download(document.get("url"), document.get("compressionAlgorithm"));
  }

  /** The text at a document's url (gunzipped when the compression algorithm is GZIP). */
  protected String download(String documentUrl, String compressionAlgorithm) throws ProviderException {
    // the document's url is presigned: it is sent without the token and signature
    this.input.set("noSignature", "true");
    this.input.set("compressionAlgorithm", compressionAlgorithm);
    this.httpRequest.addOption(RequestType.RAW);
    this.url = documentUrl;
    this.method = "get";
    List<ConnectionSettings> content = new ArrayList<ConnectionSettings>();
    this.sendRequest(content::add);
    return content.isEmpty() ? "" : content.get(0).get("content");
  }

  /** Writes the schema of the report's header line and gives it as the call's row. */
  protected void writeSchema(ServiceContext context, String tableName, String reportType, String content) throws ProviderException {
    String header = content.split("\r?\n", 2)[0];
    String[] names = header.split(header.contains("\t") ? "\t" : ",");
    StringBuilder schema = new StringBuilder("<view name=\"").append(ConfigReader.htmlEncode(tableName)).append("\" other:reportType=\"").append(ConfigReader.htmlEncode(reportType)).append("\">\n");
    boolean simplify = ConfigReader.parseBoolean(this.input.get("SimplifyNames"), true);
    for (String name : names) {
      String column = simplify ? name.trim().replaceAll("[^A-Za-z0-9_]+", "_") : name.trim();
      schema.append("  <column name=\"").append(ConfigReader.htmlEncode(column)).append("\" type=\"string\" readonly=\"true\" other:xPath=\"")
          .append(ConfigReader.htmlEncode(name.trim())).append("\"/>\n");
    }
    schema.append("</view>\n");
    String fileName = this.input.get("FileName");
    String location = this.connection.get("Location");
    if (ConfigReader.isNullOrEmpty(fileName) && !ConfigReader.isNullOrEmpty(location)) {
      fileName = new File(location, tableName + SchemaReader.EXTENSION).getPath();
    }
    if (!ConfigReader.isNullOrEmpty(fileName)) {
      this.connection.checkAccess("diskio", "CreateSchema");
      try {
        java.nio.file.Files.write(new File(fileName).toPath(), schema.toString().getBytes(StandardCharsets.UTF_8));
      } catch (java.io.IOException e) {
        throw Errors.create(e, ErrorCategory.RSB);
      }
    }
    context.setOutput("FileData", schema.toString());
    context.setOutput("Result", "Success");
    context.pushRow();
  }
}
