package DalroTro;

import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.ArrayList;
import java.util.List;

// A statement ready to run: its parsed request, its context and parameter values; a SELECT runs
// through its plan (rootNode) over the rows of its tables, other kinds are left to their subclasses.
public class BaseCursorStatement {
  protected StatementContext context;
  protected QueryRequest request;
  protected ParameterList parameters = new ParameterList();
  protected int flags;
  protected int maxRows;
  /** The statement's connection (null when the text was parsed on its own). */
  protected ProviderConnection connection;
  /** The parsed statement under the name the SELECT classes read it by: always the same object as request. */
  protected QueryRequest query;
  /** The statement's context under the name the SELECT classes read its mode by (isRawMode). */
  protected StatementContext state;
  /** The definition of the FROM table, or null for a statement without one. */
  protected TableDefinition table;
  /** The tables the statement reads (FROM and joins); empty for a SELECT without FROM. */
  protected NodeList<TableReference> target = new NodeList<TableReference>();
  /** The directives of the statement (addDirective), as bits; QueryHints reads them. */
  protected int hints;
  /** Whether the statement asks for the schema of a table rather than its rows. */
  protected boolean schemaQuery;
  /** The select items, once initSelectColumns has set them up. */
  protected NodeList<NamedExpression> expressions;
  /** The parameter of an ExecSp table-valued function, once parsed. */
  protected String execSpParameter;
  /** The prepared run of a table-valued function. */
  protected ExecutionRequest executionPlan;
  /** Receives each result the statement gives (emitRows); null when the caller takes the cursor. */
  protected ExecutionCallback resultHandler;
  /** Whether the SELECT has an INTO clause. */
  protected boolean hasIntoClause;
  /** The rows built for this run of the statement (buildResult), reopened while cacheKey is set. */
  protected ResultCursor cachedResult;
  /** The SQL text cachedResult was cached under (cacheResult); null when it may not be reused. */
  protected String cacheKey;
  /** 2 when the result is known to be empty (a WHERE that is always false, LIMIT 0): no table is read. */
  protected int cacheFlag;
  private ResultNode plan;
  /** The parsed statement under the name the local statements read it by: always the same object as request. */
  protected QueryRequest statement;
  /** Whether the statement's operations are recorded in the connection's log (audit). */
  protected boolean auditEnabled;
  protected AuditLog audit;
  /** Whether ProviderPermissions names the operations the connection may run (checkPermission). */
  protected boolean checkPermissions;

  /** Called by StatementFactory once the statement is parsed. */
  void setup(StatementContext context, QueryRequest request, int flags) {
    this.context = context;
    // state, query and statement are aliases: state of context here, and the other two are set
    // together in setQuery.
    this.state = context;
    this.connection = context.getConnection();
    this.flags = flags;
    setQuery(request);
    if (connection != null) {
      // Audit and permissions apply only with a connection; a statement parsed alone leaves audit
      // null.
      audit = new AuditLog(connection.getLogger());
      // Audit is on when the logger takes level 1, the level AuditLog writes at.
      auditEnabled = connection.getLogger().isEnabled(1);
      checkPermissions = !ConfigReader.isNullOrEmpty(connection.getProperty("ProviderPermissions"));
    }
  }

  public QueryRequest getQuery() {
    return request;
  }

  /** The statement runs this request from now on: its FROM table and tables are taken from it. */
  public void setQuery(QueryRequest request) {
    this.request = request;
    this.query = request;
    this.statement = request;
    // A fresh list, so no table of the previous request remains.
    this.target = new NodeList<TableReference>();
    SelectStatement select = request.getSelect();
    if (select != null && select.getTable() != null) {
      target.add(select.getTable());
      // Join tables follow the FROM table, which must stay first, because table is taken from
      // index 0.
      for (SelectStatement.Join join : select.getJoins()) target.add(join.table);
    }
    // This is null for a SELECT without FROM and for requests without a SELECT.
    this.table = target.isEmpty() ? null : TableRegistry.definitionOf(target.get(0));
  }

  /** As setQuery: the statement runs the rewritten request. */
  public void setStatement(QueryRequest request) {
    setQuery(request);
  }

  /** As setQuery. */
  public void applyRequest(QueryRequest request) throws Exception {
    setQuery(request);
  }

  public int getFlags() {
    return flags;
  }

  /** At most this many rows are given (0: no limit). */
  public void setMaxRows(int maxRows) {
    this.maxRows = maxRows;
  }

  /** The most rows a result gives (0: no limit). */
  protected int rowLimit() {
    return maxRows;
  }

  public ParameterList getParameters() {
    return parameters;
  }

  /** The connection's settings, which the statement runs with. */
  public ConnectionSettings getOptions() {
    return connection == null ? null : connection.getSettings();
  }

  public void prepareQuery() throws Exception {
  }

  /** Checks what the statement needs before it runs; here nothing. */
  protected void checkPrerequisites() throws Exception {
  }

  public void initialize() throws Exception {
  }

  /**
   * Rewrites the request where that gives the same rows more cheaply, and notes a result known to be
   * empty (cacheFlag); true when the request was changed. Here nothing is rewritten.
   */
  public boolean checkAndRewriteQuery() throws Exception {
    return false;
  }

  /** Whether the statement may run without a table; here always. */
  public boolean allowsEmptyQuery() {
    return true;
  }

  public void prepareExecution() throws Exception {
  }

  /** Called after prepareExecution, right before execute. */
  protected void beforeExecute() throws Exception {
  }

  public ResultCursor execute() throws Exception {
    // an UPDATE or DELETE on a view or on a table that names no API call is refused as an INSERT on it is
    if (request.getKind() == StatementKind.UPDATE || request.getKind() == StatementKind.DELETE) new InsertPlanNode(request, context).resolveTargetTable();
    // Anything but SELECT is refused here; ApiWriteStatement overrides execute for writes.
    if (request.getKind() != StatementKind.SELECT) {
      throw new SQLFeatureNotSupportedException(request.getKind() + " statements are not supported yet.");
    }
    return createDefaultResult();
  }

  /** Runs the statement with the parameter values; each run reads its rows afresh. */
  public ResultCursor executeWith(ParameterList parameters) throws Exception {
    // A null list runs as no parameters.
    this.parameters = parameters == null ? new ParameterList() : parameters;
    // The previous run's rows are dropped, so no run reuses rows built with other values.
    cachedResult = null;
    cacheKey = null;
    cacheFlag = 0;
    if (request.getKind() == StatementKind.SELECT) ReportView.loadColumns(context, request.getSelect(), this.parameters);
    // The hooks run in a fixed order: checks, initialize, the rewrite (SELECT only),
    // prepareExecution, beforeExecute, then execute.
    checkPrerequisites();
    initialize();
    if (request.getKind() == StatementKind.SELECT) checkAndRewriteQuery();
    prepareExecution();
    beforeExecute();
    return execute();
  }

  /** The SELECT's result: its rows built by the plan, opened with the row limit. */
  protected ResultCursor createDefaultResult() throws Exception {
    ResultNode root = rootNode();
    // The columns are worked out first, then the plan runs. The result is opened with flags and
    // the row limit.
    return root.open(buildResult(root, new ResultContext(query, outputColumns(), parameters, table)), flags, rowLimit());
  }

  /** Builds the result ahead of execute (which then reopens it). */
  protected void loadResult() throws Exception {
    createDefaultResult();
  }

  /** Hands the loaded result to the result handler, when the statement has one. */
  protected void emitRows() throws Exception {
    if (resultHandler != null && cachedResult != null) {
      // The rows are reopened through the plan, so the handler gets the same flags and row limit
      // as execute.
      resultHandler.completed(rootNode().open(cachedResult, flags, rowLimit()));
    }
  }

  /** The first node of the statement's plan, made on first use. */
  protected ResultNode rootNode() {
    // The plan is made once; setQuery leaves it as it is, so after a request changes reloadPlan
    // builds it from the new one.
    if (plan == null) reloadPlan();
    return plan;
  }

  /** Makes the plan again from the current request. */
  protected void reloadPlan() {
    plan = new ResultNode(query.getSelect());
  }

  /** Runs the plan into a result that carries its context, and caches it (cacheResult). */
  protected ResultCursor buildResult(ResultNode root, ResultContext resultContext) throws Exception {
    ResultCursor result = root.run(this);
    result.setContext(resultContext);
    return cacheResult(result);
  }

  /** Keeps the result for this run: it is reopened while the SQL text stays the same. */
  protected ResultCursor cacheResult(ResultCursor result) throws Exception {
    // The key is the SQL text as of this run; executeWith clears it, so the next run builds its
    // rows anew.
    cacheKey = query.sqlText();
    return result;
  }

  /** The columns of the SELECT's result, worked out without reading any table. */
  protected ColumnMeta[] outputColumns() throws SQLException {
    return new SelectEvaluator(query.getSelect(), parameters, context.isCaseSensitive()).run(ResultNode::emptyRows).getColumns();
  }

  /** The definitions of the tables the statement reads. */
  protected TableDefinition[] dataMetadata() {
    List<TableDefinition> definitions = new ArrayList<TableDefinition>();
    for (TableReference reference : target) {
      TableDefinition definition = TableRegistry.definitionOf(reference);
      // Tables without a definition are left out, so the array may be shorter than target.
      if (definition != null) definitions.add(definition);
    }
    return definitions.toArray(new TableDefinition[0]);
  }

  /** Checks the names of the statement's columns against its tables. */
  protected void resolve() throws Exception {
    outputColumns();
  }

  /** Sets up the select items (expressions); their values are read later. */
  protected void initSelectColumns() {
    expressions = query.getSelect() == null ? null : query.getSelect().getColumns();
  }

  /** Adds a directive (a bit of hints) to the statement; the name says which for the log. */
  protected void addDirective(int flag, String name) {
    // Bits only accumulate; no directive is removed once added.
    hints |= flag;
    // Logged at level 3, and only with a connection.
    if (connection != null) connection.getLogger().log(3, "Statement", "Directive: " + name);
  }

  /** The resolver of the statement's select items. */
  protected ColumnResolver createColumnResolver(StatementContext context, SelectStatement statement) {
    return new ColumnResolver(context, statement);
  }

  /**
   * The rows of a table of the statement: those written in a (VALUES ...) table here; the rows of
   * the API's tables and views are read by the provider (RestrictionFilter) through this method.
   */
  protected ResultCursor openTable(TableReference table) throws SQLException {
    // Lookup order: local views, then VALUES tables, then report views, and last the API's tables.
    if (SchemaManager.isLocalView(TableRegistry.definitionOf(table))) {
      return SchemaManager.openLocalView(connection, TableRegistry.definitionOf(table));
    }
    if (table instanceof DerivedTable) {
      DerivedTable derived = (DerivedTable) table;
      // This run's parameters feed the VALUES rows, evaluated once in the order written.
      EvaluationContext rowContext = new EvaluationContext(parameters, context.isCaseSensitive());
      List<DataValue[]> rows = new ArrayList<DataValue[]>();
      for (Expression[] row : derived.getRows()) {
        DataValue[] values = new DataValue[row.length];
        for (int c = 0; c < row.length; c++) values[c] = row[c].evaluate(rowContext);
        rows.add(values);
      }
      return new ResultCursor(derived.getDefinition().getAll(), rows);
    }
    ResultCursor report = ReportView.read(context, request.getSelect(), table, parameters);
    // null means the table is no report, so RestrictionFilter reads it.
    if (report != null) return report;
    return new RestrictionFilter().read(context, request.getSelect(), table, parameters);
  }

  /** The schema the statement was parsed in. */
  protected SchemaManager getSchemaManager() {
    return context.getSchemaManager();
  }

  /** Called before the statement runs (CreateTableStatement checks its rights here); here nothing. */
  public void onStatementStart() throws Exception {
  }

  /** Runs the statement (as execute). */
  public QueryResult executeStatement() throws Exception {
    return execute();
  }

  /** The provider that runs what the engine cannot do locally: the connection. */
  protected ProviderConnection getProvider() {
    return connection;
  }

  /** The request the provider runs for the statement: the statement itself. */
  protected QueryRequest buildQuery(ProviderConnection provider, QueryRequest request) {
    return request;
  }

  /** Drops the schema read so far, so that tables and views are read again from their files. */
  protected void resetSchemaCache() {
    getSchemaManager().reset();
  }

  /** Refuses an operation that ProviderPermissions (a comma list of operation names) does not name. */
  protected void checkPermission(int operation, String name) throws ProviderException {
    connection.requirePermission(operation, name);
  }

  /** The cursor that execute's result is handed on as: here the cursor itself. */
  protected ResultCursor wrapResult(ResultCursor input) throws Exception {
    return input;
  }
}
