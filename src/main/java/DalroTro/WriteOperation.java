package DalroTro;

import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// The engine's plan node for a statement that writes VALUES rows into a table (UpsertOperation; InsertPlanNode for INSERT; DmlOperation named it too): each row runs as the INSERT, or for an UPSERT whose keys name a row that exists the UPDATE, that the table's statements (ApiWriteStatement) carry out.
public class WriteOperation extends BaseCursorStatement {
  /** INSERT or UPSERT. */
  protected String operationType = "UPSERT";
  protected TableReference targetTable;
  /** Whether the named columns are checked against the table (validateColumns). */
  protected boolean checkColumns = true;
  /** The written columns' positions in a row, by lower-case name. */
  protected Map<String, Integer> columnMap;
  /** Whether the statement gives rows back (an OUTPUT clause). */
  protected boolean returnsRows;
  private ColumnMeta[] columns;

  public WriteOperation() {
  }

  /** The context may be null here, as clone() passes it; copyFrom then gives the state. */
  public WriteOperation(StatementContext context) {
    this.context = context;
  }

  public WriteOperation(QueryRequest query, StatementContext context) throws Exception {
    setup(context, query, 0);
  }

  /** Takes the other operation's statement and state. */
  protected void copyFrom(WriteOperation other) {
    // Without a context the statement is not set up, but the other fields are still taken. The
    // arrays and the map are shared with the other operation.
    if (other.context != null) setup(other.context, other.request, other.flags);
    parameters = other.parameters;
    targetTable = other.targetTable;
    checkColumns = other.checkColumns;
    columnMap = other.columnMap;
    returnsRows = other.returnsRows;
    columns = other.columns;
  }

  @Override
  public void initialize() throws Exception {
    // The order matters: validateColumns reads targetTable, and buildColumnMap reads the columns
    // that validateColumns sets. With checkColumns off, the columns stay as they were and the map
    // may be empty.
    prepareContext();
    if (hasTargetTable()) targetTable = resolveTargetTable();
    if (checkColumns) validateColumns();
    columnMap = buildColumnMap();
  }

  /** Starts a run: whether rows are given back is the statement's. */
  protected void prepareContext() {
    returnsRows = statement.getOutput() != null;
  }

  protected boolean hasTargetTable() {
    return statement.getTable() != null;
  }

  /** The statement's table; a view has no rows to write, and a table that names no API call (no other:isInsertable) no way to write them. */
  protected TableReference resolveTargetTable() throws ProviderException {
    // When definitionOf gives null, the table passes both checks.
    TableDefinition definition = TableRegistry.definitionOf(statement.getTable());
    if (definition != null && definition.isView()) {
      throw new ProviderException("rsb:readonly", "The view '" + definition.getName() + "' cannot be changed.");
    }
    if (definition != null && definition.getAttribute("other:isInsertable") == null) {
      throw new ProviderException("rsb:readonly", "The table '" + definition.getName() + "' names no API call: it cannot be changed.");
    }
    return statement.getTable();
  }

  /** The written columns: those the statement names, else all of the table's, in order. */
  protected void validateColumns() throws SQLException {
    TableDefinition definition = TableRegistry.definitionOf(targetTable);
    List<ColumnMeta> written = new ArrayList<ColumnMeta>();
    if (statement.getColumnNames().isEmpty()) {
      written.addAll(definition.getColumns());
    }
    for (String name : statement.getColumnNames()) {
      ColumnMeta found = definition.findColumn(name);
      // 42S22 is the SQLSTATE for a column that is not found.
      if (found == null) throw new SQLException("The column '" + name + "' was not found.", "42S22");
      written.add(found);
    }
    // Only the first row's width is compared with the written columns. A statement without rows
    // skips the check (21S01: the value count does not match).
    if (!statement.getRows().isEmpty() && statement.getRows().get(0).length != written.size()) {
      throw new SQLException(written.size() + " columns are written but " + statement.getRows().get(0).length + " values are given.", "21S01");
    }
    columns = written.toArray(new ColumnMeta[0]);
  }

  protected Map<String, Integer> buildColumnMap() {
    Map<String, Integer> map = new HashMap<String, Integer>();
    // Keys are lower-cased, so names that differ only in case share one entry, and the later
    // position wins.
    for (int c = 0; columns != null && c < columns.length; c++) map.put(columns[c].getName().toLowerCase(), c);
    return map;
  }

  /** How the rows are sent: 0 one statement at a time, 1 as one bulk request body, 2 and 3 as a batch. */
  protected int resolveBatchMode(Session session, SqlStatement query) throws Exception {
    return 0;
  }

  /** Called when every row is written. */
  public void finishWrites() throws Exception {
  }

  protected boolean isBulkUpsert() {
    return false;
  }

  protected boolean hasOperationResult() {
    return false;
  }

  protected TableReference getOperationBody() {
    return null;
  }

  /** The body of a bulk request for the rows: none here. */
  protected String buildRequestBody(List<DataValue[]> lastFlush, ColumnMeta[] binding) throws Exception {
    return null;
  }

  /** Records the operation in the audit log. */
  protected void registerOperation(int operation, String name) {
    if (auditEnabled) audit.log(operation, name);
  }

  @Override
  public ResultCursor execute() throws Exception {
    // This is checked before any row is evaluated, so a read-only connection refuses even a
    // statement without rows.
    if (connection.getOptions().isReadOnly()) {
      throw new ProviderException("rsb:readonly", "The connection is read-only (ReadOnly): " + operationType + " is not allowed.");
    }
    if (statement.getSelect() != null) {
      throw new SQLFeatureNotSupportedException(operationType + " ... SELECT is not supported.");
    }
    // Every row is evaluated before anything is written, so an error in any row's expressions
    // leaves the table unchanged.
    EvaluationContext rowContext = new EvaluationContext(parameters, context.isCaseSensitive());
    List<DataValue[]> rows = new ArrayList<DataValue[]>();
    for (Expression[] row : statement.getRows()) {
      DataValue[] values = new DataValue[row.length];
      for (int c = 0; c < row.length; c++) values[c] = row[c].evaluate(rowContext);
      rows.add(values);
    }
    BatchStatement batch = new BatchStatement(null);
    batch.setTable(targetTable);
    batch.setValues(rows);
    // Here the mode is always 0, and subclasses may choose others. A connection that is not a
    // Session is passed as null.
    int mode = resolveBatchMode(connection instanceof Session ? (Session) connection : null, batch);
    int count = 0;
    // the rows that the rows' API calls give back (InsertOperation's TransactionId or Issues), for getGeneratedKeys
    List<ResultCursor> given = new ArrayList<ResultCursor>();
    if (mode == 1) {
      // The body is only logged. This mode always ends in the exception and writes nothing.
      connection.log(3, LogCategory.QUERY, "Bulk " + operationType + " body: " + buildRequestBody(rows, columns));
      throw new ProviderException("rsb:notsupported", "The Selling Partner API takes no bulk " + operationType + ".");
    } else if (mode == 0) {
      for (DataValue[] row : rows) {
        ParameterList values = new ParameterList();
        String sql = rowStatement(row, values);
        // Null means an UPSERT of an existing row with nothing but key columns. There is nothing
        // to write, so the row adds no count and no cursor.
        if (sql == null) continue;
        ResultCursor written = new StatementFactory().create(connection, flags | StatementFactory.ROW, sql).executeWith(values);
        count += written.getUpdateCount();
        given.add(written);
      }
    } else {
      BatchCommand command = null;
      for (DataValue[] row : rows) {
        ParameterList values = new ParameterList();
        String sql = rowStatement(row, values);
        if (sql == null) continue;
        // The batch is prepared from the first written row's statement, but every row still adds
        // its own text and values.
        if (command == null) command = connection.prepareBatch(sql);
        command.addBatch(null, QueryRequest.parse(sql), values);
      }
      StringBuilder errors = new StringBuilder();
      int[] counts = command == null ? new int[0] : command.getUpdateCounts();
      // Failures are gathered for all rows and thrown together, so the summed count is lost when
      // any row fails.
      for (int i = 0; i < counts.length; i++) {
        count += counts[i];
        if (command.getError(i) != null) errors.append(errors.length() > 0 ? "; " : "").append("Row ").append(i + 1).append(": ").append(ConfigReader.getErrorMessage(command.getError(i)));
      }
      if (errors.length() > 0) throw Errors.create(ErrorCategory.BULK, "{0} failed: {1}", operationType, errors);
    }
    // Reached only when no write failed; any exception above skips it.
    finishWrites();
    ResultCursor result = ResultCursor.joined(given);
    result.setUpdateCount(count);
    return result;
  }

  /**
   * The statement that writes the row, its values bound as @c1, @c2 ...: an INSERT, or for an UPSERT
   * whose key columns name a row that exists, the UPDATE of its other columns (null when it has none).
   */
  private String rowStatement(DataValue[] row, ParameterList values) throws Exception {
    SqlWriter writer = SqlWriter.create();
    StringBuilder keys = new StringBuilder();
    StringBuilder others = new StringBuilder();
    StringBuilder names = new StringBuilder();
    StringBuilder parameters = new StringBuilder();
    for (int c = 0; c < columns.length; c++) {
      // Every column is bound, so an UPDATE also carries its key values as parameters.
      values.set("c" + (c + 1), row[c]);
      String name = writer.quote(columns[c].getName());
      StringBuilder part = columns[c].isKey() ? keys : others;
      // Keys are joined with AND for the WHERE clause, other columns with commas for SET.
      part.append(part.length() > 0 ? (columns[c].isKey() ? " AND " : ", ") : "").append(name).append(" = @c").append(c + 1);
      names.append(c > 0 ? ", " : "").append(name);
      parameters.append(c > 0 ? ", @c" : "@c").append(c + 1);
    }
    String table = writer.quote(targetTable.getName());
    // Example: key Id and column Name give "UPDATE T SET Name = @c2 WHERE Id = @c1" when a row
    // with that Id exists, else "INSERT INTO T (Id, Name) VALUES (@c1, @c2)", with names as the
    // writer quotes them. An INSERT, or an UPSERT without key columns, never looks first.
    // Otherwise each row costs one extra SELECT COUNT(*).
    if ("UPSERT".equals(operationType) && keys.length() > 0) {
      ResultCursor found = new StatementFactory().create(connection, flags, "SELECT COUNT(*) FROM " + table + " WHERE " + keys).executeWith(values);
      if (found.next() && found.getDataValue(0).asInt(0) > 0) {
        return others.length() == 0 ? null : "UPDATE " + table + " SET " + others + " WHERE " + keys;
      }
    }
    return "INSERT INTO " + table + " (" + names + ") VALUES (" + parameters + ")";
  }
}
