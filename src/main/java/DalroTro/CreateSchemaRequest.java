package DalroTro;

// The CreateSchema procedure: ReportDownloader finds a done report of the given type or requests one and waits until
// it is done, and the schema of its columns is written as CreateReportSchemaRequest does; no other name in the code.
public class CreateSchemaRequest extends CreateReportSchemaRequest {

  @Override
  public void run(ServiceContext context) throws ProviderException {
    this.execute(context);
    String tableName = required("TableName");
    String reportType = required("ReportType");
    ConnectionSettings values = context.createItem();
    // No report id is set, so the downloader finds or requests a report of the type.
    values.set("overwriteTableName", tableName);
    // the downloader reads the report type's view, listed by IncludeReports or not
    writeSchema(context, tableName, reportType, reportItems(context, values, new ReportDownloader() {
      @Override
      public void execute(ServiceContext serviceContext) throws ProviderException {
        super.execute(serviceContext);
        // Set after super.execute, so the base setup cannot replace it.
        this.tableDefinition = new TableDefinition(null, null, reportType, "view", null, null, false, java.util.Arrays.asList("reportName", reportType));
      }
    }));
  }
}
