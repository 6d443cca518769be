package DalroTro;

import java.util.ArrayList;
import java.util.List;

// The columns of a result that a schema-only query works out (SchemaCollector), in order.
public class SchemaSpec {
  /**
   * The columns are kept in insertion order; toColumns makes a new array on each call.
   */
  private final List<ColumnMeta> columns = new ArrayList<ColumnMeta>();

  public void add(ColumnMeta column) {
    columns.add(column);
  }

  public ColumnMeta[] toColumns() {
    return columns.toArray(new ColumnMeta[0]);
  }
}
