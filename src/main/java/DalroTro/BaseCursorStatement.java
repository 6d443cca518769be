package DalroTro;

import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.ArrayList;
import java.util.List;

// A statement ready to run: its parsed request, its context and parameter values; it runs a SELECT
// locally and leaves other kinds to their subclasses.
public class BaseCursorStatement {
  protected StatementContext context;
  protected QueryRequest request;
  protected ParameterList parameters = new ParameterList();
  protected int flags;
  protected int maxRows;

  /** Called by StatementFactory once the statement is parsed. */
  void setup(StatementContext context, QueryRequest request, int flags) {
    this.context = context;
    this.request = request;
    this.flags = flags;
  }

  public QueryRequest getQuery() {
    return request;
  }

  public int getFlags() {
    return flags;
  }

  /** At most this many rows are given (0: no limit). */
  public void setMaxRows(int maxRows) {
    this.maxRows = maxRows;
  }

  public void prepareQuery() throws Exception {
  }

  public void initialize() throws Exception {
  }

  public void prepareExecution() throws Exception {
  }

  public ResultCursor execute() throws Exception {
    if (request.getKind() != StatementKind.SELECT) {
      throw new SQLFeatureNotSupportedException(request.getKind() + " statements are not supported yet.");
    }
    ResultCursor result = new SelectEvaluator(request.getSelect(), parameters, context.isCaseSensitive()).run(this::openTable);
    if (maxRows > 0 && result.getRowCount() > maxRows) {
      List<DataValue[]> rows = new ArrayList<DataValue[]>();
      for (int r = 0; r < maxRows && result.next(); r++) {
        DataValue[] row = new DataValue[result.getColumns().length];
        for (int c = 0; c < row.length; c++) row[c] = result.getDataValue(c);
        rows.add(row);
      }
      result = new ResultCursor(result.getColumns(), rows);
    }
    return result;
  }

  /** Runs the statement with the parameter values. */
  public ResultCursor executeWith(ParameterList parameters) throws Exception {
    this.parameters = parameters == null ? new ParameterList() : parameters;
    initialize();
    prepareExecution();
    return execute();
  }

  /**
   * The rows of a table of the statement: those written in a (VALUES ...) table here; the rows of
   * the API's tables and views are read by the provider (RestrictionFilter) through this method.
   */
  protected ResultCursor openTable(TableReference table) throws SQLException {
    if (table instanceof DerivedTable) {
      DerivedTable derived = (DerivedTable) table;
      EvaluationContext rowContext = new EvaluationContext(parameters, context.isCaseSensitive());
      List<DataValue[]> rows = new ArrayList<DataValue[]>();
      for (Expression[] row : derived.getRows()) {
        DataValue[] values = new DataValue[row.length];
        for (int c = 0; c < row.length; c++) values[c] = row[c].evaluate(rowContext);
        rows.add(values);
      }
      return new ResultCursor(derived.getDefinition().getAll(), rows);
    }
    throw new SQLFeatureNotSupportedException("Reading the rows of '" + table.getName() + "' from the Selling Partner API is not supported yet.");
  }
}
