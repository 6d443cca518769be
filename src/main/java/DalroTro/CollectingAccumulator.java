package DalroTro;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

// The non-NULL values of a group (COUNT, MIN, MAX; BatchOperation), put in order when the group is complete.
public class CollectingAccumulator extends AbstractAccumulator {
  private final List<DataValue> values = new ArrayList<DataValue>();

  @Override
  protected void add(DataValue value) {
    values.add(value);
  }

  @Override
  protected void remove(DataValue value) {
    // This removes the first equal value only. A value not present leaves the list unchanged.
    values.remove(value);
  }

  /** The values (a List of DataValue), in order once finished. */
  @Override
  public Object getValue() {
    return values;
  }

  /** Orders the values: as text for a character type code, else as ComparisonExpression compares them. */
  public void finish(int typeCode, TypeConfiguration types) throws SQLException {
    boolean text = DataTypes.SQL.isCharacterType(typeCode);
    // A comparator cannot throw SQLException. So a failure is stored, the pair counts as equal,
    // and the failure is thrown after sorting. If several fail, the last one is thrown.
    SQLException[] failure = new SQLException[1];
    values.sort((a, b) -> {
      if (text) {
        return types.isCaseSensitive() ? a.asString("").compareTo(b.asString("")) : a.asString("").compareToIgnoreCase(b.asString(""));
      }
      try {
        return ComparisonExpression.compareValues(a, b, types.isCaseSensitive());
      } catch (SQLException e) {
        failure[0] = e;
        return 0;
      }
    });
    if (failure[0] != null) throw failure[0];
  }

  @Override
  public int merge(Accumulator other, TypeConfiguration types) {
    values.addAll(((CollectingAccumulator) other).values);
    // The count follows the merged size, so it covers the values of both groups.
    count = values.size();
    return count;
  }
}
