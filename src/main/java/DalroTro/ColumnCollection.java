package DalroTro;

import java.util.List;

// The columns of one table by position (count, itemAt) and by name: TableColumns as AutoCache reads it.
public class ColumnCollection implements TableColumns {
  private final List<ColumnMeta> columns;

  public ColumnCollection(List<ColumnMeta> columns) {
    this.columns = columns;
  }

  public int count() {
    return columns.size();
  }

  public ColumnMeta itemAt(int index) {
    // An index outside 0 to count()-1 throws IndexOutOfBoundsException.
    return columns.get(index);
  }

  @Override
  public ColumnMeta[] getAll() {
    // A new array is made each call, so changing it leaves the list as it was.
    return columns.toArray(new ColumnMeta[0]);
  }

  @Override
  public ColumnMeta get(String name) throws ProviderException {
    return ConnectionStringParser.findColumn(name, columns);
  }
}
