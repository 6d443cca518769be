package DalroTro;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

// A step of a SELECT's plan (BaseCursorStatement.rootNode and the chain of next()): the last step runs
// the SELECT with SelectEvaluator over the rows of its tables; open() gives a cursor over a built result.
public class ResultNode {
  private final SelectStatement select;
  /**
   * Exactly one of select and next is set; the constructor used decides whether this step runs the
   * SELECT or hands on.
   */
  private final ResultNode next;

  /** The step that runs the SELECT. */
  public ResultNode(SelectStatement select) {
    this.select = select;
    this.next = null;
  }

  /** A step that hands the run on to the next one. */
  protected ResultNode(ResultNode next) {
    this.select = null;
    this.next = next;
  }

  public ResultNode next() {
    return next;
  }

  /**
   * The rows of the statement's SELECT; when its result is known to be empty (cacheFlag 2) every table
   * gives no rows, so none is read.
   */
  public ResultCursor run(BaseCursorStatement statement) throws Exception {
    // Steps that hand on forward to the end of the chain; only the step built with a SELECT
    // evaluates.
    if (next != null) return next.run(statement);
    // emptyRows still gives each table's defined columns, so an empty result keeps its column
    // layout.
    SelectEvaluator.RowSource rows = statement.cacheFlag == 2 ? ResultNode::emptyRows : statement::openTable;
    return new SelectEvaluator(select, statement.parameters, statement.context.isCaseSensitive()).run(rows);
  }

  /** A cursor from the first row of the built result, with at most maxRows rows (0: all). */
  public ResultCursor open(ResultCursor built, int flags, int maxRows) {
    List<DataValue[]> rows = built.getRows();
    // Only a cut copies, e.g. 10 rows with maxRows 3 gives a new list of 3; otherwise the built
    // result's own list is shared.
    if (maxRows > 0 && rows.size() > maxRows) rows = new ArrayList<DataValue[]>(rows.subList(0, maxRows));
    ResultCursor cursor = new ResultCursor(built.getColumns(), rows);
    // The context is carried over so the reopened cursor still knows the statement it answered.
    cursor.setContext(built.getContext());
    return cursor;
  }

  /** The table with the columns of its definition and no rows. */
  static ResultCursor emptyRows(TableReference table) throws SQLException {
    TableDefinition definition = TableRegistry.definitionOf(table);
    // A table without a definition gives no columns rather than an error.
    return new ResultCursor(definition == null ? new ColumnMeta[0] : definition.getAll(), new ArrayList<DataValue[]>());
  }
}
