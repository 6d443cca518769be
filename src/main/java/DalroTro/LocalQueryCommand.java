package DalroTro;

import java.sql.SQLException;

// AutoCache's command that runs a statement over the cache database (CacheCommand) on a connection to it:
// the engine evaluates the statement with each table's rows read from its cached copy, and names each
// column of a cached table by its cache name (the request's variables, AggregateMap).
public class LocalQueryCommand extends CacheCommand {
  /** The cache database's connection (StatementContext.openConnection): that of the cache target (target()), which reads the tables. */
  private java.sql.Connection dataConnection;
  private ParameterList parameters = new ParameterList();

  public LocalQueryCommand() {
    super(false);
  }

  public void setDataConnection(java.sql.Connection dataConnection) {
    this.dataConnection = dataConnection;
  }

  /** The values of the statement's '?' places. */
  public void setParameters(ParameterList parameters) {
    this.parameters = parameters;
  }

  /** The statement's rows from the cached tables; the caller takes the cursor, so the handler is not called. */
  @Override
  public ResultCursor execute(ExecutionCallback handler) throws Exception {
    SqlDriverBase cache = target();
    BaseCursorStatement local = new BaseCursorStatement() {
      @Override
      protected ResultCursor openTable(TableReference table) throws SQLException {
        // Subqueries in FROM run through the base statement; only named tables are read from the
        // cache.
        if (table instanceof DerivedTable) return super.openTable(table);
        try {
          // The cache finds the table by name alone, with no catalog or schema, and reads every
          // column of its definition.
          return cache.readTable(Table.of(null, null, table.getName()), TableRegistry.definitionOf(table).getAll());
        } catch (SQLException e) {
          // SQLExceptions pass through as they are; other failures are wrapped, so openTable
          // throws only SQLException.
          throw e;
        } catch (Exception e) {
          throw new SQLException("The cached table " + table.getName() + " cannot be read: " + ConfigReader.getErrorMessage(e), e);
        }
      }
    };
    StatementContext context = context();
    local.setup(context, request, 0);
    ResultCursor result = local.executeWith(parameters);
    // Cloned so that renaming columns leaves the result's own array unchanged.
    ColumnMeta[] columns = result.getColumns().clone();
    NodeList<TableReference> tables = StatementUtils.collectTables(request.getSelect());
    for (int i = 0; i < columns.length; i++) {
      for (TableReference table : tables) {
        // A column is renamed only when its table name matches, ignoring case, and the request
        // holds a cache name for that catalog, schema, table and column.
        String mapped = ConfigReader.equalsIgnoreCase(table.getName(), columns[i].getTableName())
            ? request.getVariable(AggregateMap.key(table.getCatalog(), table.getSchema(), table.getName(), columns[i].getColumnName())) : null;
        if (mapped != null) columns[i] = ColumnDescriptor.create(i, null, table.getName(), mapped, mapped, columns[i]);
      }
    }
    return new MappedResultCursor(context, result, columns);
  }
}
