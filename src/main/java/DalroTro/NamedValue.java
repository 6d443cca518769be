package DalroTro;

// A value of a statement under its column's name (the values and keys an API call reads); ColumnValue is its other name; a name and value as QueryParameter holds them.
public class NamedValue extends QueryParameter {
  /**
   * Passes name and value to QueryParameter; it adds no state.
   */
  public NamedValue(String name, String value) {
    super(name, value);
  }
}
