package DalroTro;

import java.util.ArrayList;

// Builds the result of a statement that changes rows: no rows, only an update count; UpdateResultBuilder and ResponseBuilder named it too.
public class ResultBuilder {
  private final ColumnMeta[] columns;
  /**
   * Stays 0 unless set, so build() without setUpdateCount reports zero rows changed rather than a
   * row count.
   */
  private int updateCount;

  /** columns may be null: the result has none; the connection is not needed for it. */
  public ResultBuilder(ProviderConnection connection, ColumnMeta[] columns) {
    // A null list becomes an empty array so the built cursor never holds null columns.
    this.columns = columns == null ? new ColumnMeta[0] : columns;
  }

  public ResultBuilder setUpdateCount(int updateCount) {
    this.updateCount = updateCount;
    return this;
  }

  public ResultCursor build() {
    // The row list is always empty; callers read only the update count.
    ResultCursor result = new ResultCursor(columns, new ArrayList<DataValue[]>());
    result.setUpdateCount(updateCount);
    return result;
  }
}
