package DalroTro;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Types;
import java.util.List;

// The rows and columns a statement gives, read forward one row at a time; the code also calls it
// QueryCursor.
public class ResultCursor implements QueryResult {
  private final ColumnMeta[] columns;
  private final List<DataValue[]> rows;
  /**
   * -1 is before the first row; next() can raise it up to rows.size(), which marks after the last.
   */
  private int position = -1;
  private boolean closed;
  private ResultContext resultContext;
  /** The rows a statement changed, when it says so (ResultBuilder); -1: the number of rows. */
  private int updateCount = -1;
  /** Full: the rows fit the statement's WHERE as the service filtered them (BaseQuery), so the client does not check it again. */
  private FilterMode filterMode = FilterMode.Partial;

  public ResultCursor(ColumnMeta[] columns, List<DataValue[]> rows) {
    this.columns = columns;
    this.rows = rows;
  }

  /** The rows of the cursors one after another, under the columns of the last one that has rows (none: no columns). */
  static ResultCursor joined(List<ResultCursor> parts) {
    ColumnMeta[] columns = new ColumnMeta[0];
    List<DataValue[]> rows = new java.util.ArrayList<DataValue[]>();
    for (ResultCursor part : parts) {
      rows.addAll(part.rows);
      // Empty parts leave the columns alone, e.g. parts with 2, 0 and 3 rows take the third part's
      // columns.
      if (!part.rows.isEmpty()) columns = part.columns;
    }
    return new ResultCursor(columns, rows);
  }

  public ColumnMeta[] getColumns() {
    return columns;
  }

  public FilterMode getFilterMode() {
    return filterMode;
  }

  public void setFilterMode(FilterMode filterMode) {
    this.filterMode = filterMode;
  }

  public ColumnMeta[] getColumnMetas() {
    return columns;
  }

  public int getRowCount() {
    return rows.size();
  }

  /** The row number (from 1) of the current row, 0 before the first and after the last. */
  public int getPosition() {
    return position >= 0 && position < rows.size() ? position + 1 : 0;
  }

  public boolean next() {
    // Past the end the position stops at rows.size(), so repeated calls keep returning false; a
    // closed cursor never moves.
    if (closed || position >= rows.size()) return false;
    position++;
    return position < rows.size();
  }

  public void close() {
    closed = true;
  }

  /** The index (from 0) of the column of that name or label, compared without case, or -1. */
  public int findColumn(String name) {
    for (int i = 0; i < columns.length; i++) {
      // Only getColumnName is compared, and the first of two equal names wins.
      if (columns[i].getColumnName().equalsIgnoreCase(name)) return i;
    }
    return -1;
  }

  /** The value of the column (from 0) in the current row. */
  public DataValue getDataValue(int index) throws SQLException {
    if (closed) throw new SQLException("The result is closed.");
    // SQLState 24000 is invalid cursor state; 07009 below is invalid descriptor index.
    if (position < 0 || position >= rows.size()) throw new SQLException("There is no current row.", "24000");
    // The message counts columns from 1, as JDBC users do, while index counts from 0.
    if (index < 0 || index >= columns.length) throw new SQLException("There is no column " + (index + 1) + ".", "07009");
    DataValue value = rows.get(position)[index];
    // A null cell in the row array reads as SQL NULL, so callers never get a Java null here.
    return value == null ? DataValue.nullValue() : value;
  }

  /** The value of the column (from 0) as the Java object of the java.sql.Types code; NULL gives null. */
  public Object getValue(int index, int sqlType) throws SQLException {
    DataValue value = getDataValue(index);
    // NULL returns before any conversion, so it gives null for every type rather than a converted
    // default.
    if (value.isNull()) return null;
    try {
      switch (sqlType) {
        case Types.TINYINT: case Types.SMALLINT: case Types.INTEGER: return value.asInt(0);
        case Types.BIGINT: return value.asLong(0);
        case Types.DECIMAL: case Types.NUMERIC: return value.asBigDecimal(BigDecimal.ZERO);
        case Types.DOUBLE: case Types.FLOAT: return value.asDouble(0);
        case Types.REAL: return value.asFloat(0);
        case Types.BOOLEAN: case Types.BIT: return value.asBoolean(false);
        // Timestamp, date and time are all built from the value's milliseconds, so a DATE keeps
        // any time part and a TIME any date part.
        case Types.TIMESTAMP: return new java.sql.Timestamp(value.asDateTime(null).getMillis());
        case Types.DATE: return new java.sql.Date(value.asDateTime(null).getMillis());
        case Types.TIME: return new java.sql.Time(value.asDateTime(null).getMillis());
        case Types.BINARY: case Types.VARBINARY:
          // Raw bytes are returned as they are; anything else is its text in UTF-8, e.g. "ab"
          // gives two bytes.
          return value.getRawValue() instanceof byte[] ? value.getRawValue() : value.asString("").getBytes(java.nio.charset.StandardCharsets.UTF_8);
        case Types.VARCHAR: case Types.CHAR: case Types.LONGVARCHAR: return value.asString(null);
        default:
          Object raw = value.getRawValue();
          // Other type codes go through the value's type handler when it has one, else the raw
          // value is returned.
          return value.getTypeHandler() != null ? value.getTypeHandler().toObject(raw) : raw;
      }
    } catch (SQLException e) {
      // SQLExceptions pass through unchanged; only other failures become 22018 (invalid character
      // value for cast), naming the column and target type.
      throw e;
    } catch (Exception e) {
      throw new SQLException("The value '" + value.asString("") + "' of column " + columns[index].getColumnName()
          + " cannot be read as " + ColumnMeta.typeName(sqlType) + ".", "22018", e);
    }
  }

  /** What the result was built from (set when a SELECT's plan builds it), or null. */
  public ResultContext getContext() {
    return resultContext;
  }

  public void setContext(ResultContext resultContext) {
    this.resultContext = resultContext;
  }

  /** The rows the statement changed: as set by ResultBuilder, else the number of rows. */
  public int getUpdateCount() {
    // A negative count means unset, so a SELECT reports its number of rows; ResultBuilder's 0
    // stays 0.
    return updateCount >= 0 ? updateCount : rows.size();
  }

  public void setUpdateCount(int updateCount) {
    this.updateCount = updateCount;
  }

  /** All rows, whatever the position (for reopening a built result). */
  List<DataValue[]> getRows() {
    // The cursor's own list, whatever its position and even when closed.
    return rows;
  }

  /** Whether the cursor has a current row; one before its first row moves onto it. */
  public boolean hasRows() {
    // This is not read-only: on a fresh cursor with rows it moves to the first row, so a later
    // next() goes to the second.
    if (position < 0 && !rows.isEmpty() && !closed) position = 0;
    return !closed && position >= 0 && position < rows.size();
  }

  /** The value of the column (from 0) in the current row as its own Java object (text, number ...); NULL gives null. */
  public Object getValue(int index) throws SQLException {
    // Converts by the column's own declared type code.
    return getValue(index, columns[index].getDataType());
  }
}
