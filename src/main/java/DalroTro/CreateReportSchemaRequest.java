package DalroTro;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

// The CreateReportSchema procedure: the document of a done report is read by ReportDownloader's CreateReportSchema
// path, which types each column from the rows (row scan), and the schema of its columns (TableName.rsd, a view of the
// report type whose columns read the report's names by other:xPath) is written to the Location folder and given as
// FileData; CreateSchemaRequest finds or requests the report first. No other name in the code.
public class CreateReportSchemaRequest extends MarketplaceRequestHandler {

  @Override
  public void run(ServiceContext context) throws ProviderException {
    // The base setup runs before any input is read.
    this.execute(context);
    String reportId = required("ReportId");
    String reportName = required("ReportName");
    ConnectionSettings report = call("get", "reports/" + ConfigReader.urlEncode(reportId), null);
    // Only a DONE report with a document id can be read; any other status fails, naming that
    // status.
    if (!"DONE".equals(report.get("processingStatus")) || ConfigReader.isNullOrEmpty(report.get("reportDocumentId"))) {
      throw Errors.create("The report " + reportId + " has no document: its processingStatus is " + report.get("processingStatus") + ".");
    }
    ConnectionSettings values = context.createItem();
    values.set("operationName", "CreateReportSchema");
    // The downloader's reportId is the document id, not the report id.
    values.set("reportId", report.get("reportDocumentId"));
    values.set("reportName", reportName);
    // An empty TableName falls back to ReportName.
    writeSchema(context, ConfigReader.defaultIfEmpty(this.input.get("TableName"), reportName), reportName, reportItems(context, values, new ReportDownloader()));
  }

  protected String required(String name) throws ProviderException {
    if (ConfigReader.isNullOrEmpty(this.input.get(name))) {
      throw Errors.missingParam(name);
    }
    return this.input.get(name);
  }

  /** The answer of a call to the reports API (a path under reports/2021-06-30). */
  protected ConnectionSettings call(String method, String path, String body) throws ProviderException {
    // For example, path "reports/ABC" gives host + "/reports/2021-06-30/reports/ABC".
    this.url = this.getApiHost(this.input.get("MarketPlace")) + "/reports/2021-06-30/" + path;
    this.method = method;
    this.postData = body;
    List<ConnectionSettings> rows = new ArrayList<ConnectionSettings>();
    this.sendRequest(rows::add);
    // An answer with no row gives an empty item, never null.
    return rows.isEmpty() ? new DataItem() : rows.get(0);
  }

  /** The items of the report as the downloader reads it for the values, each column typed by row scan. */
  protected ConnectionSettings[] reportItems(ServiceContext context, ConnectionSettings values, ReportDownloader downloader) throws ProviderException {
    // Row scan types each column from its values.
    values.set("EnableRowScan", "true");
    return context.queryOperation(downloader::fetchReport, values);
  }

  /** Writes the schema of the report's columns and gives it as the call's row. */
  protected void writeSchema(ServiceContext context, String tableName, String reportType, ConnectionSettings[] report) throws ProviderException {
    StringBuilder schema = new StringBuilder("<view name=\"").append(ConfigReader.htmlEncode(tableName)).append("\" other:reportType=\"").append(ConfigReader.htmlEncode(reportType)).append("\">\n");
    boolean simplify = ConfigReader.parseBoolean(this.input.get("SimplifyNames"), true);
    for (ColumnMeta column : ReportView.columnsOf(report)) {
      // SimplifyNames (on by default) turns each run of other characters into one underscore:
      // "Order Id (USD)" becomes "Order_Id_USD_". The xPath keeps the trimmed name so it still
      // matches the report.
      String name = column.getName().trim();
      String type = column.getDataType() == java.sql.Types.VARCHAR ? "string" : column.getDataTypeName().toLowerCase();
      schema.append("  <column name=\"").append(ConfigReader.htmlEncode(simplify ? name.replaceAll("[^A-Za-z0-9_]+", "_") : name)).append("\" type=\"")
          .append(type).append("\" readonly=\"true\" other:xPath=\"").append(ConfigReader.htmlEncode(name)).append("\"/>\n");
    }
    schema.append("</view>\n");
    String fileName = this.input.get("FileName");
    String location = this.connection.get("Location");
    // FileName wins; otherwise Location/TableName + extension; with neither, the schema is only
    // returned as FileData.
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
      // Refreshed after the file is written.
      this.connection.refreshTable(null, null, tableName);
    }
    context.setOutput("FileData", schema.toString());
    context.setOutput("Result", "Success");
    context.pushRow();
  }
}
