package DalroTro;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// The values bound to a statement's parameters, by number (from 1) and by name.
public class ParameterList {
  private final List<DataValue> values = new ArrayList<DataValue>();
  private final Map<String, DataValue> named = new HashMap<String, DataValue>();

  /**
   * Pads with nulls so a higher number can be set first. Index 3 on an empty list adds three
   * nulls, then sets the third.
   */
  public void set(int index, DataValue value) {
    while (values.size() < index) values.add(null);
    values.set(index - 1, value);
  }

  public void set(String name, DataValue value) {
    // Names are kept lower-cased, so @Id and @id are one parameter.
    named.put(name.toLowerCase(), value);
  }

  public void clear() {
    values.clear();
    named.clear();
  }

  /** The value of the parameter: by number, else (for '@name') by name; none given is an error. */
  public DataValue get(int index, String name) throws SQLException {
    // An index out of range, or a padded gap, reads as absent and falls back to the name.
    DataValue value = index >= 1 && index <= values.size() ? values.get(index - 1) : null;
    if (value == null && name != null) value = named.get(name.toLowerCase());
    if (value == null) {
      // The message names @name when there is a name, otherwise the number.
      throw new SQLException("No value was given for parameter " + (name == null ? String.valueOf(index) : "@" + name) + ".", "07001");
    }
    return value;
  }

  /** Binds a named value (UpdategramsCommand): its DataValue is made as for a prepared statement's setObject. */
  public void add(QueryParameter parameter) {
    set(parameter.getName(), AmazonMarketplacePreparedStatement.toDataValue(parameter.getObject()));
  }

  /** A copy holding the same values, which later changes to this list do not reach. */
  public ParameterList copy() {
    ParameterList copy = new ParameterList();
    // Copies the list and map, not the DataValues, so both lists share the same value objects.
    copy.values.addAll(values);
    copy.named.putAll(named);
    return copy;
  }
}
