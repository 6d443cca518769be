package DalroTro;

// Parses SQL text into the statement that runs it.
public class StatementFactory {
  /** A flag of a statement that writes one row of a plan node (WriteOperation): its INSERT is the table's API call. */
  static final int ROW = 8;

  /** flags are kept on the statement (CachedSelectQuery reads bit 2 to check the connection). */
  public BaseCursorStatement create(ProviderConnection connection, int flags, String sql) throws java.sql.SQLException {
    // Names resolve against the connection's schema provider, so connection must not be null here.
    StatementContext context = new StatementContext(connection, connection.getSchemaProvider());
    QueryRequest request = SqlParser.parse(sql, context);
    // A SELECT runs through QueryReportProcessor (CachedSelectQuery); other kinds are not run here yet.
    BaseCursorStatement statement = request.getKind() == StatementKind.SELECT ? new QueryReportProcessor() : new BaseCursorStatement();
    // EXECUTE runs a stored procedure through its handler (CallStatement.HANDLERS).
    if (request.getKind() == StatementKind.EXECUTE) statement = new CallStatement();
    // INSERT, UPDATE and DELETE on a table of the API run as API calls (InsertOperation, ListingsItemsRequest, DeleteOperation);
    // an INSERT's rows (into any table or view: InsertPlanNode refuses those it cannot write) are written by the engine's
    // plan node InsertPlanNode, each row one such INSERT.
    if (ApiWriteStatement.handles(request)) statement = new ApiWriteStatement();
    // This check comes after the API check, so an INSERT without ROW always goes to
    // InsertPlanNode. The plan node's own row INSERTs carry ROW and stay API calls.
    if (request.getKind() == StatementKind.INSERT && (flags & ROW) == 0) statement = new InsertPlanNode(context);
    // Local statements: views, CREATE TABLE, UPSERT, updategrams and the statements the driver ignores.
    switch (request.getKind()) {
      // The switch comes last, so these kinds override any class chosen above.
      case CREATEVIEW: case ALTERVIEW: case DROPVIEW: statement = new LocalViewCommand(); break;
      case CREATETABLE: statement = new CreateTableStatement(); break;
      case UPSERT: statement = new UpsertOperation(); break;
      case UPDATEGRAM: statement = new UpdategramsCommand(); break;
      case IGNORED: statement = new IgnoreQueryErrorOperation(); break;
      default: break;
    }
    // setup runs before the cache mode is set below.
    statement.setup(context, request, flags);
    // With Offline set a SELECT answers from the cache database (CachedSelectQuery's AutoCache path), never from the API.
    if (statement instanceof CachedSelectQuery && connection.getBoolean("Offline", false)) ((CachedSelectQuery) statement).setCacheMode(2);
    return statement;
  }
}
