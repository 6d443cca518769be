package DalroTro;

import java.util.ArrayList;
import java.util.List;

// The rows a write operation sends together (WriteOperation, UpsertOperation): its table, its rows (as the VALUES rows of the statement) and the statements that write them.
public class BatchStatement extends SqlStatement {
  private TableReference batchTable;
  private final List<TableStatement> statements = new ArrayList<TableStatement>();

  public BatchStatement(BaseStatement node) {
    super(node);
  }

  public void setTable(TableReference table) {
    this.batchTable = table;
  }

  /** The rows' values become the statement's VALUES rows (getRows). */
  public void setValues(List<DataValue[]> values) {
    // The rows are replaced, not appended to: row i, column c becomes a Literal of values[i][c].
    rows.clear();
    for (DataValue[] row : values) {
      Expression[] literals = new Expression[row.length];
      for (int c = 0; c < row.length; c++) literals[c] = new Literal(row[c]);
      rows.add(literals);
    }
  }

  public void addStatement(TableStatement statement) {
    statements.add(statement);
  }

  /** The statements as SQL text, one after another separated by ';'. */
  public String toSql(SqlWriter writer, ColumnMeta[] columns) {
    StringBuilder sql = new StringBuilder();
    // The separator goes only between statements: two give "a;\nb" with no trailing ';', and none
    // gives "".
    for (TableStatement statement : statements) sql.append(sql.length() > 0 ? ";\n" : "").append(statement.toSql(writer, columns));
    return sql.toString();
  }
}
