package DalroTro;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Supplier;

// The EXECUTE statement (EXECUTE proc name = value, ...): it checks the call's values against the procedure's inputs
// and runs the procedure's handler, whose pushed items are the result rows; the handlers name it CallStatement.
public class CallStatement extends BaseCursorStatement {
  /**
   * The handler of each stored procedure, by name (without case). A handler is an Operation made afresh for each call:
   * it reads the call's values from its context's value item (ConfigReader.copySettings or context.getInput), finds
   * the connection and this statement as the context's objects "connection" and "statement", and pushes one item per
   * result row (setTagAttribute + push, or getOutput().set + pushRow); the row's values under the procedure's output
   * names become the columns. Procedures of the schema without a handler here fail with a clear error.
   */
  static final Map<String, Supplier<Operation>> HANDLERS = new TreeMap<String, Supplier<Operation>>(String.CASE_INSENSITIVE_ORDER);

  static {
    // the action procedures: one API request each
    for (String name : new String[] { "CreateFulfillmentReturn", "CancelFulfillmentOrder", "SubmitFulfillmentOrderStatus",
        "CancelShipment", "CheckVendorTransactionStatus", "GetInboundShipmentLabel", "GetAdditionalInputsSchema",
        "ListUnavailableFBMShipmentServices" }) {
      // The supplier makes a fresh Operation for each call, so no state carries over between
      // calls.
      HANDLERS.put(name, () -> context -> new ApiRequestProcessor().execute((ProviderSession) context.getObject("connection"),
          (CallStatement) context.getObject("statement"), () -> context));
    }
    // the report, OAuth and feed procedures: MarketplaceReportRequest routes each by its name
    for (String name : new String[] { "RequestReport", "CancelReportRequests", "CreateReportSchema", "CreateSchema",
        "GetOAuthAuthorizationURL", "GetOAuthAccessToken", "RefreshOAuthAccessToken", "SubmitFeed", "CancelFeed",
        "GetFeedProcessingReport" }) {
      HANDLERS.put(name, () -> context -> {
        // Action must be set before dispatch, because MarketplaceReportRequest routes by it. Each
        // lambda captures its own loop name.
        context.getValueItem().set("Action", name);
        new MarketplaceReportRequest().dispatchRequest(context);
      });
    }
    // GetReport: the document that MarketplaceReportRequest reads, downloaded
    HANDLERS.put("GetReport", () -> context -> new ReportDocumentRequest().run(context));
  }

  private TableDefinition procedure;

  /** The procedure being run, with its inputs and outputs as columns. */
  public TableDefinition getProcedure() {
    return procedure;
  }

  @Override
  public ResultCursor execute() throws Exception {
    // The procedure is looked up by the name in the request; HANDLERS is then searched by the
    // schema's name, without case.
    procedure = context.getSchemaManager().getProcedure(request.getObjectName());
    if (procedure == null) {
      throw new SQLException("The procedure '" + request.getObjectName() + "' does not exist.", "42000");
    }
    Supplier<Operation> handler = HANDLERS.get(procedure.getName());
    if (handler == null) {
      // The procedure exists in the schema but has no handler in HANDLERS.
      throw new java.sql.SQLFeatureNotSupportedException("The procedure '" + procedure.getName() + "' cannot be run yet.");
    }
    ItemOperations operations = new ItemOperations(new ExecutionContext(null, null, null, null));
    ConnectionSettings values = operations.createItem();
    EvaluationContext evaluation = new EvaluationContext(parameters, false);
    for (NamedExpression assignment : request.getAssignments()) {
      ColumnMeta input = procedure.findColumn(assignment.getName());
      // Only columns of kind "input" take values; an output or unknown name is rejected before
      // anything runs.
      if (input == null || !"input".equals(input.getProperty("kind"))) {
        throw new SQLException("The procedure '" + procedure.getName() + "' has no input '" + assignment.getName() + "'.", "42000");
      }
      DataValue value = assignment.getExpression().evaluate(evaluation);
      // an input of the List filter type takes each comma-separated item as a value of its own
      if (!value.isNull() && "List".equalsIgnoreCase(input.getAttribute("other:filtertype"))) {
        for (String item : ConfigReader.split(value.asString(null), ",")) values.add(input.getName(), item);
      } else if (!value.isNull()) {
        values.set(input.getName(), value.asString(null));
      }
    }
    List<ColumnMeta> outputs = new ArrayList<ColumnMeta>();
    for (ColumnMeta column : procedure.getColumns()) {
      if ("output".equals(column.getProperty("kind"))) {
        outputs.add(column);
      } else if (!values.contains(column.getName()) && column.getAttribute("other:default") != null) {
        values.set(column.getName(), column.getAttribute("other:default"));
      } else if (!values.contains(column.getName()) && column.isRequired()) {
        throw new SQLException("The procedure '" + procedure.getName() + "' needs a value for '" + column.getName() + "'.", "07001");
      }
    }
    // Handlers find these as context.getObject("connection") and context.getObject("statement").
    operations.setObject("connection", connection);
    operations.setObject("statement", this);
    ConnectionSettings[] items = operations.queryOperation(handler.get(), values);
    ColumnMeta[] columns = outputs.toArray(new ColumnMeta[0]);
    List<DataValue[]> rows = new ArrayList<DataValue[]>();
    for (ConnectionSettings item : items) {
      DataValue[] row = new DataValue[columns.length];
      for (int c = 0; c < columns.length; c++) {
        String text = item.get(columns[c].getName());
        // Each pushed item is one row. An output the item lacks is NULL; other text is typed by
        // the column's data type.
        row[c] = text == null ? DataValue.nullValue() : new DataValue(columns[c].getDataType(), text, null);
      }
      rows.add(row);
    }
    // The columns are the outputs in the procedure's column order.
    return new ResultCursor(columns, rows);
  }
}
