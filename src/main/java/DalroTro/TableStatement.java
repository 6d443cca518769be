package DalroTro;

import java.util.ArrayList;
import java.util.List;

// A statement that writes rows of one table, built in code for a request body (UpsertStatement); its rows are DataValue arrays in the order of the table's written columns.
public abstract class TableStatement {
  protected TableReference table;
  protected List<DataValue[]> rows = new ArrayList<DataValue[]>();

  public void setTable(TableReference table) {
    this.table = table;
  }

  public void setValues(List<DataValue[]> rows) {
    this.rows = rows;
  }

  /** The statement's verb: INSERT, UPSERT ... */
  protected abstract String verb();

  /** The statement as SQL text for the columns, names quoted by the writer, the value of row r, column c as the parameter @rRcC (both from 1). */
  public String toSql(SqlWriter writer, ColumnMeta[] columns) {
    StringBuilder sql = new StringBuilder(verb()).append(" INTO ").append(writer.quote(table.getName())).append(" (");
    for (int c = 0; c < columns.length; c++) sql.append(c > 0 ? ", " : "").append(writer.quote(columns[c].getName()));
    sql.append(") VALUES ");
    for (int r = 0; r < rows.size(); r++) {
      sql.append(r > 0 ? ", (" : "(");
      for (int c = 0; c < columns.length; c++) sql.append(c > 0 ? ", " : "").append("@r").append(r + 1).append('c').append(c + 1);
      sql.append(")");
    }
    return sql.toString();
  }
}
