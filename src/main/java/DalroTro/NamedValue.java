package DalroTro;

// A value of a statement under its column's name (the values and keys an API call reads); ColumnValue is its other name.
public class NamedValue {
  private final String name;
  private final String value;

  public NamedValue(String name, String value) {
    this.name = name;
    this.value = value;
  }

  public String getName() {
    return name;
  }

  public String getValue() {
    return value;
  }
}
