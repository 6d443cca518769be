package DalroTro;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

// An INSERT, UPDATE or DELETE on a table of the API: when the table's other:isInsertable, other:isUpdateable or other:isDeletable allows it, each row (the one row of an INSERT, which InsertPlanNode gives for each of its rows; each row an UPDATE or DELETE names by its keys, one per value of a key's IN list) is one API call (InsertOperation, ListingsItemsRequest, DeleteOperation). Its result is the count of changed rows and the rows the calls give back.
public class ApiWriteStatement extends BaseCursorStatement {

  /** Whether the statement changes a table of the API (whose definition tells which changes it allows). */
  static boolean handles(QueryRequest request) {
    StatementKind kind = request.getKind();
    // Only INSERT, UPDATE and DELETE with a table qualify. && binds tighter than ||, so the table
    // check applies to all three kinds.
    if (kind != StatementKind.INSERT && kind != StatementKind.UPDATE && kind != StatementKind.DELETE || request.getTable() == null) {
      return false;
    }
    TableDefinition definition = TableRegistry.definitionOf(request.getTable());
    // Only the presence of other:isInsertable is tested here, for every kind. Whether the kind is
    // allowed is checked in execute through allows.
    return definition != null && definition.getAttribute("other:isInsertable") != null;
  }

  /** Whether the table allows that kind of statement. */
  static boolean allows(TableDefinition table, StatementKind kind) {
    String flag = kind == StatementKind.INSERT ? "other:isInsertable" : kind == StatementKind.UPDATE ? "other:isUpdateable"
        : kind == StatementKind.DELETE ? "other:isDeletable" : null;
    // A missing flag takes the default false, so that kind is refused.
    return flag != null && ConfigReader.parseBoolean(table.getAttribute(flag), false);
  }

  /**
   * Checks the statement, with the parameter values of its run, as one of a batch of batchSize runs (BulkUpdateHelper):
   * an UPDATE or DELETE must name its row by its keys, unless the connection allows otherwise.
   */
  public void checkBatch(int batchSize, ParameterList values) throws SQLException {
    // The clone gets the bound criteria, so this run's values do not replace the criteria of
    // request itself.
    QueryRequest run = (QueryRequest) request.clone();
    run.criteria = (AbstractHandler) RequestBodyBuilder.bound(request.getCriteria(), new EvaluationContext(values, false));
    try {
      BulkUpdateHelper.executeBatchQuery(new QueryOperation(run), connection, batchSize);
    } catch (SQLException e) {
      // An SQLException passes as it is; anything else is wrapped with SQLSTATE HY000 and its
      // message.
      throw e;
    } catch (Exception e) {
      throw new SQLException(ConfigReader.getErrorMessage(e), "HY000", e);
    }
  }

  @Override
  public ResultCursor execute() throws Exception {
    TableDefinition definition = TableRegistry.definitionOf(request.getTable());
    // This is checked before any call, so a refused kind makes no API call.
    if (!allows(definition, request.getKind())) {
      throw new SQLException("The table '" + definition.getName() + "' does not allow " + request.getKind() + ".", "42000");
    }
    // All rows share this session, so each call's changed rows collect in the one sink read at the
    // end.
    ExecutionContext session = new ExecutionContext(null, null, null, null);
    WriteResult result = session.getResultSink();
    ItemOperations operations = new ItemOperations(session);
    operations.setObject("connection", connection);
    // each row that the WHERE names (a key's IN list names one per value) is one call; their counts add up.
    // The parameters are bound first, so that a missing value refuses the statement before any call.
    Expression where = RequestBodyBuilder.bound(request.getCriteria(), new EvaluationContext(parameters, false));
    for (Expression criteria : eachRow(where, definition)) {
      QueryRequest one = (QueryRequest) request.clone();
      one.criteria = (AbstractHandler) criteria;
      // A fresh statement per row carries that row's WHERE; it shares the parameters rather than
      // binding them again.
      ApiWriteStatement row = new ApiWriteStatement();
      row.setup(context, one, flags);
      row.parameters = parameters;
      AbstractApiCall call = request.getKind() == StatementKind.INSERT ? new InsertOperation()
          : request.getKind() == StatementKind.UPDATE ? new ListingsItemsRequest() : new DeleteOperation();
      // Each row's call runs through the same operations, each with a new item, against the same
      // connection.
      operations.queryOperation(context -> call.execute(connection, row, ((ItemOperations) context).getContext()), operations.createItem());
    }
    return result.toCursor();
  }

  /** The WHERE once for each value of a key column's IN list among its conditions joined by AND, the list there compared with '=' to that value. */
  private static List<Expression> eachRow(Expression where, TableDefinition table) {
    List<Expression> each = new ArrayList<Expression>();
    if (where instanceof LogicalExpression && ((LogicalExpression) where).getConnective() == LogicalOperator.And) {
      LogicalExpression and = (LogicalExpression) where;
      for (Expression left : eachRow(and.getLeft(), table)) {
        // Cross product: IN lists on two keys joined by AND give one WHERE per pair, e.g. 2 values
        // by 3 values gives 6 calls.
        for (Expression right : eachRow(and.getRight(), table)) each.add(new LogicalExpression(left, LogicalOperator.And, right));
      }
      return each;
    }
    // Anything but IN stays as one WHERE, including OR, '=' and other operators.
    ComparisonExpression in = where instanceof ComparisonExpression && ((ComparisonExpression) where).getOperator() == Operator.IN ? (ComparisonExpression) where : null;
    ColumnMeta column = in != null && in.getLeft() instanceof ColumnReference ? table.findColumn(((ColumnReference) in.getLeft()).getName()) : null;
    // Only key columns are split, and an IN on another column stays a filter of one call. An empty
    // IN list on a key gives no WHERE, and so no call.
    if (column != null && column.isKey()) {
      for (Expression value : ((ValueList) in.getRight()).getItems()) each.add(new ComparisonExpression(in.getLeft(), Operator.EQUAL, value));
    } else {
      each.add(where);
    }
    return each;
  }
}
