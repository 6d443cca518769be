package DalroTro;

// Parses SQL text into the statement that runs it.
public class StatementFactory {

  /** flags are kept on the statement (CachedSelectQuery reads bit 2 to check the connection). */
  public BaseCursorStatement create(ProviderConnection connection, int flags, String sql) throws java.sql.SQLException {
    StatementContext context = new StatementContext(connection,
        connection instanceof AmazonMarketplaceConnection ? ((AmazonMarketplaceConnection) connection).getSchemaManager()
            : new SchemaManager(connection.getSettings()));
    QueryRequest request = SqlParser.parse(sql, context);
    // A SELECT runs through QueryReportProcessor (CachedSelectQuery); other kinds are not run here yet.
    BaseCursorStatement statement = request.getKind() == StatementKind.SELECT ? new QueryReportProcessor() : new BaseCursorStatement();
    statement.setup(context, request, flags);
    return statement;
  }
}
