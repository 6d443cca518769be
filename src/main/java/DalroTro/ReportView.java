package DalroTro;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

// The report views of IncludeReports: each report type the driver knows (ReportFormatInfo), narrowed by ReportTypes,
// is a view whose rows are the document of a done report of that type, found or requested and then downloaded by
// ReportDownloader; also the rows of the ReportTypes view. A report view's columns are those of its schema file in
// Location (CreateReportSchema writes one), else those of its report, read by the first SELECT that runs on it;
// the option columns ReportOptions, DataStartTime, DataEndTime and MarketplaceIds carry the WHERE's request options.
public class ReportView {
  /**
   * These are request inputs, not report fields: every report view gets them, and read fills them
   * from the WHERE when the report has no such field.
   */
  static final String[] OPTION_COLUMNS = { "ReportOptions", "DataStartTime", "DataEndTime", "MarketplaceIds" };

  /** The report views the settings list: none unless IncludeReports is set; ReportTypes (a comma list) narrows them. */
  static List<TableDefinition> views(ConnectionSettings settings, String schemaName) {
    List<TableDefinition> views = new ArrayList<TableDefinition>();
    // Views come in the order of ReportFormatInfo.REPORT_TYPES.
    for (String[] type : ReportFormatInfo.REPORT_TYPES) {
      if (listed(settings, type[0])) views.add(definition(schemaName, type));
    }
    return views;
  }

  /** The report view of that name (compared without case) with the columns of its schema file, or null. */
  static TableDefinition view(ConnectionSettings settings, String schemaName, String name) throws ProviderException {
    for (String[] type : ReportFormatInfo.REPORT_TYPES) {
      // A type the settings do not list is no view, even when the name matches.
      if (!type[0].equalsIgnoreCase(name) || !listed(settings, type[0])) continue;
      String location = settings.get("Location");
      // The schema file is the type's name plus the schema extension, in Location; without
      // Location or that file, the bare definition is used and loadColumns fills it on the first
      // SELECT.
      File file = ConfigReader.isNullOrEmpty(location) ? null : new File(location, type[0] + SchemaReader.EXTENSION);
      return file != null && file.isFile() ? fromFile(file, type[0], schemaName, type[0]) : definition(schemaName, type);
    }
    return null;
  }

  /** The view of a schema file of a report type (its other:reportType): the file's columns, the type's attributes and the option columns. */
  static TableDefinition fromFile(File file, String name, String schemaName, String reportType) throws ProviderException {
    String[] type = type(reportType) == null ? new String[] { reportType, "", "false" } : type(reportType);
    try (InputStream in = new FileInputStream(file)) {
      TableDefinition view = SchemaReader.read(in, name, schemaName, "VIEW", attributes(type));
      addOptionColumns(view);
      return view;
    } catch (IOException e) {
      // Only I/O failures are wrapped here.
      throw new ProviderException("rsb:schema", "The schema file of '" + name + "' cannot be read: " + e.getMessage(), e);
    }
  }

  /** The report type of that name (compared without case) as ReportFormatInfo lists it: name, format, auto-generated; or null. */
  static String[] type(String name) {
    for (String[] type : ReportFormatInfo.REPORT_TYPES) if (type[0].equalsIgnoreCase(name)) return type;
    return null;
  }

  static boolean isReportView(TableDefinition table) {
    // A report view is any table that carries the reportName attribute.
    return table != null && table.getAttribute("reportName") != null;
  }

  /** The download of each report view read for its columns, kept for the statement's own read. */
  private static final Map<TableReference, ConnectionSettings[]> DOWNLOADS = Collections.synchronizedMap(new WeakHashMap<TableReference, ConnectionSettings[]>());

  /**
   * Before a SELECT runs: each report view it reads whose columns are not known yet is downloaded for it (its WHERE
   * gives the request options), and the report's columns (in the report's order) become the view's; read then takes
   * the rows of that download.
   */
  static void loadColumns(StatementContext context, SelectStatement select, ParameterList parameters) throws SQLException {
    // Without a table or a connection, nothing is loaded here.
    if (select == null || select.getTable() == null || context.getConnection() == null) return;
    // The FROM table and every joined table are checked.
    List<TableReference> tables = new ArrayList<TableReference>(List.of(select.getTable()));
    for (SelectStatement.Join join : select.getJoins()) tables.add(join.table);
    for (TableReference table : tables) {
      TableDefinition definition = TableRegistry.definitionOf(table);
      // a view that holds the option columns alone (its report had no rows) is downloaded again
      if (!isReportView(definition) || definition.getColumns().stream().anyMatch(c -> !ConfigReader.isOneOf(OPTION_COLUMNS, c.getName()))) continue;
      // This is also reached for a view with no columns at all, since anyMatch over an empty list
      // is false; the WHERE, with its parameter values bound, gives the download's options.
      ConnectionSettings[] items = download(context.getConnection(), definition, withValues(select, parameters));
      for (ColumnMeta column : columnsOf(items)) {
        // Columns take the view's name as their table name.
        column.setTableName(definition.getName());
        definition.addColumn(column);
      }
      // Option columns come after the report's; those the report already has are not added twice.
      addOptionColumns(definition);
      // Kept so that read uses this download instead of requesting the report again; the weak keys
      // let an entry go once its table reference is no longer held.
      DOWNLOADS.put(table, items);
    }
  }

  /** The columns of ReportDownloader's schema items, typed, in the order of the report's rows. */
  static List<ColumnMeta> columnsOf(ConnectionSettings[] items) {
    List<ColumnMeta> columns = new ArrayList<ColumnMeta>();
    for (ConnectionSettings item : items) {
      // Only schema items give columns.
      if ("true".equals(item.get("@isschema"))) {
        // Every column is read-only and 2000 wide, whatever the report holds.
        ColumnMeta column = new ColumnMeta(item.get("ColumnName"), SchemaReader.typeOf(item.get("DataTypeName")), 2000);
        column.setReadOnly(true);
        columns.add(column);
      }
    }
    // The first data item's names give the order; without data items, the schema items' order
    // stands.
    for (ConnectionSettings item : items) {
      if ("true".equals(item.get("@isschema"))) continue;
      List<String> order = item.getNames();
      // Names the item lacks sort last; the sort is stable, so those keep their schema order among
      // themselves.
      columns.sort((a, b) -> Integer.compare(indexOf(order, a.getName()), indexOf(order, b.getName())));
      break;
    }
    return columns;
  }

  /** The rows of a report view or of ReportTypes for the SELECT; null for any other table. */
  static ResultCursor read(StatementContext context, SelectStatement select, TableReference table, ParameterList parameters) throws SQLException {
    TableDefinition definition = TableRegistry.definitionOf(table);
    // A reference the registry does not know is looked up by name.
    if (definition == null) definition = context.findTable(table.getName());
    ColumnMeta[] columns = definition.getAll();
    List<DataValue[]> rows = new ArrayList<DataValue[]>();
    // ReportTypes is the built-in list, one row per known type; a report view of that name is read
    // as a report instead.
    if (ConfigReader.equalsIgnoreCase(definition.getName(), "ReportTypes") && !isReportView(definition)) {
      List<String> names = Arrays.asList("reporttypevalue", "reportformat", "isautogenerated");
      for (String[] type : ReportFormatInfo.REPORT_TYPES) {
        DataValue[] row = new DataValue[columns.length];
        for (int c = 0; c < columns.length; c++) {
          // A column matches a type field by lower-case name; any other column is null.
          int index = names.indexOf(columns[c].getName().toLowerCase());
          row[c] = index < 0 ? DataValue.nullValue() : new DataValue(columns[c].getDataType(), type[index], null);
        }
        rows.add(row);
      }
      return new ResultCursor(columns, rows);
    }
    if (!isReportView(definition)) return null;
    // remove hands over the cached download once; a later read of the same reference downloads
    // again.
    ConnectionSettings[] items = DOWNLOADS.remove(table);
    SelectStatement valued = withValues(select, parameters);
    if (items == null) items = download(context.getConnection(), definition, valued);
    Hashtable options = new SpApiQueryBuilder(valued, definition, definition, false).getOptions();
    for (ConnectionSettings item : items) {
      if ("true".equals(item.get("@isschema"))) continue;
      DataValue[] row = new DataValue[columns.length];
      for (int c = 0; c < columns.length; c++) {
        // A column's other:xPath names its field in the item; without one, the column name does.
        String text = item.get(ConfigReader.defaultIfEmpty(columns[c].getAttribute("other:xPath"), columns[c].getName()));
        OptionValue option = (OptionValue) options.get(ConfigReader.toKey(columns[c].getName()));
        // An option column missing from the report carries the WHERE's value for it.
        if (text == null && option != null && ConfigReader.isOneOf(OPTION_COLUMNS, columns[c].getName())) text = option.getValue();
        // an empty cell of a column that is not text has no value
        boolean empty = text == null || text.isEmpty() && !DataTypes.SQL.isCharacterType(columns[c].getDataType());
        // Empty text in a character column stays an empty string.
        row[c] = empty ? DataValue.nullValue() : new DataValue(columns[c].getDataType(), text, null);
      }
      rows.add(row);
    }
    ResultCursor cursor = new ResultCursor(columns, rows);
    // the request took the options' = and IN, whose values (an IN list's joined) the rows carry: they are checked against the other conditions only
    List<AbstractHandler> others = BaseQuery.andLeaves(select.getCriteria(), new ArrayList<AbstractHandler>());
    // With joins, or with no option condition in the WHERE, the rows are returned here without
    // being checked.
    if (!select.getJoins().isEmpty() || !others.removeIf(ReportView::isOption)) return cursor;
    EvaluationContext check = new EvaluationContext(parameters, context.isCaseSensitive());
    check.addTable(select.getAlias(), definition.getName(), columns);
    for (java.util.Iterator<DataValue[]> row = rows.iterator(); row.hasNext();) {
      // Only one table was added, so the row goes in at index 0.
      check.setRow(0, row.next());
      for (AbstractHandler other : others) {
        // Only TRUE keeps a row; false or unknown (null) drops it.
        if (!Boolean.TRUE.equals(AbstractHandler.truthOf(other.evaluate(check)))) {
          row.remove();
          break;
        }
      }
    }
    // Set only on cursors whose rows were checked above.
    cursor.setFilterMode(FilterMode.Full);
    return cursor;
  }

  /** Whether the condition is an = or IN on an option column. */
  private static boolean isOption(AbstractHandler condition) {
    // The column must be on the left: "'x' = ReportOptions" is not an option.
    return condition instanceof ComparisonExpression && ((ComparisonExpression) condition).getLeft() instanceof ColumnReference
        && (((ComparisonExpression) condition).getOperator() == Operator.EQUAL || ((ComparisonExpression) condition).getOperator() == Operator.IN)
        && ConfigReader.isOneOf(OPTION_COLUMNS, ((ColumnReference) ((ComparisonExpression) condition).getLeft()).getName());
  }

  /** The SELECT with the parameters' values in its WHERE, whose = and IN give the request's options. */
  private static SelectStatement withValues(SelectStatement select, ParameterList parameters) throws SQLException {
    // Without parameters or a WHERE, the SELECT is used as it is; otherwise the copy holds only
    // the table, alias, joins and bound WHERE.
    if (parameters == null || select.getCriteria() == null) return select;
    SelectStatement valued = new SelectStatement();
    valued.table = select.getTable();
    valued.alias = select.getAlias();
    valued.joins.addAll(select.getJoins());
    valued.setCriteria((AbstractHandler) RequestBodyBuilder.bound(select.getCriteria(), new EvaluationContext(parameters, false)));
    return valued;
  }

  /** Runs ReportDownloader for the view (for the SELECT when given: its WHERE gives the request options). */
  private static ConnectionSettings[] download(ProviderConnection connection, TableDefinition view, SelectStatement select) throws SQLException {
    try {
      // A fresh operation context holds the connection and, for a SELECT, its request objects
      // under "query" and "statement".
      ItemOperations operations = new ItemOperations(new ExecutionContext(null, null, null, null));
      operations.setObject("connection", connection);
      if (select != null) {
        operations.setObject("query", new RequestCredentials(select, ApiKind.SP));
        operations.setObject("statement", QueryRequest.fromStatement(select));
      }
      ConnectionSettings input = operations.createItem();
      // The view's name, which is the report type, goes in as "url".
      input.set("url", view.getName());
      ReportDownloader downloader = new ReportDownloader();
      return operations.queryOperation(downloader::fetchReport, input);
    } catch (ProviderException e) {
      // Provider errors become SQLException with SQLState HY000, the general error.
      throw new SQLException(ConfigReader.getErrorMessage(e), "HY000", e);
    }
  }

  private static boolean listed(ConnectionSettings settings, String type) {
    // With IncludeReports off, every report view is hidden, whatever ReportTypes says.
    if (!ConfigReader.toBoolean(settings.get("IncludeReports"), false)) return false;
    String only = settings.get("ReportTypes");
    // An empty ReportTypes lists every type; otherwise the type must be in the comma list.
    return ConfigReader.isNullOrEmpty(only) || ConfigReader.isOneOf(ConfigReader.splitList(only), type);
  }

  private static TableDefinition definition(String schemaName, String[] type) {
    return new TableDefinition(null, schemaName, type[0], "VIEW", "The document of a done " + type[1] + " report of type " + type[0] + ".",
        null, false, attributes(type));
  }

  private static List<String> attributes(String[] type) {
    return new ArrayList<String>(Arrays.asList("reportName", type[0], "isAutogeneratedReport", type[2], "other:isInsertable", "false",
        "other:isUpdateable", "false", "other:isDeletable", "false"));
  }

  private static void addOptionColumns(TableDefinition view) {
    for (String name : OPTION_COLUMNS) {
      // A column already there, for example from the schema file, is kept.
      if (view.hasColumn(name)) continue;
      ColumnMeta column = new ColumnMeta(name, java.sql.Types.VARCHAR, 2000);
      column.setTableName(view.getName());
      view.addColumn(column);
    }
  }

  private static int indexOf(List<String> names, String name) {
    for (int index = 0; index < names.size(); index++) {
      if (names.get(index).equalsIgnoreCase(name)) return index;
    }
    // An absent name gets the list size, so it sorts after every present name.
    return names.size();
  }
}
