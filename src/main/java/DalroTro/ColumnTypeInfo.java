package DalroTro;

// The type that row scanning found for one column of a report (ColumnTypeCollector): the column's name and the
// narrowest schema type name that all its values fit ("int", "long", "double", "bool", "datetime", else "string").
public class ColumnTypeInfo {
  private final String name;
  private String type;

  public ColumnTypeInfo(String name, String type) {
    this.name = name;
    this.type = type;
  }

  public String getName() {
    return name;
  }

  public String getType() {
    return type;
  }

  /**
   * Package-private: only code in this package, such as the collector, changes the type.
   */
  void setType(String type) {
    this.type = type;
  }
}
