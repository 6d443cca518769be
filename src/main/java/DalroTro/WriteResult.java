package DalroTro;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

// The result that the API calls of an INSERT, UPDATE or DELETE build in their session (the code's getResultSink): the columns and rows they give back, and the count of rows they changed (ResultWriter, Metrics).
public class WriteResult {
  private ColumnMeta[] columns = new ColumnMeta[0];
  private final List<DataValue[]> rows = new ArrayList<DataValue[]>();
  private int count;
  private boolean counted;

  public void setColumns(ColumnMeta[] columns) {
    // Rows added earlier keep the old width, so the columns must be set before rows are added.
    this.columns = columns;
  }

  /** Adds a row of text values: the values beyond the columns are the row's last columns, missing ones NULL. */
  public void addRow(Vector values) {
    DataValue[] row = new DataValue[columns.length];
    // Extra values drop from the front: 5 values over 3 columns use values 2 to 4. With 2 values,
    // the third column is NULL.
    int offset = Math.max(0, values.size() - columns.length);
    for (int c = 0; c < columns.length; c++) {
      Object value = c + offset < values.size() ? values.get(c + offset) : null;
      row[c] = value == null ? DataValue.nullValue() : new DataValue(columns[c].getDataType(), value.toString(), null);
    }
    rows.add(row);
  }

  /** Adds the count of rows that a call changed (-1: the call could not tell, which counts only while no call could). */
  public void addCount(int changed) {
    if (changed >= 0) {
      // The first known count replaces -1, so -1, 3, -1, 2 give 5.
      count = counted ? count + changed : changed;
      counted = true;
    } else if (!counted) {
      count = -1;
    }
  }

  public int getCount() {
    return count;
  }

  /** The rows given back, with the count of changed rows as their update count (when no call could tell it, their number). */
  public ResultCursor toCursor() {
    ResultCursor cursor = new ResultCursor(columns, rows);
    // The count stays 0 when no count was added, and -1 when no call could tell.
    cursor.setUpdateCount(count);
    return cursor;
  }
}
