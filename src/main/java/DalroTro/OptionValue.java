package DalroTro;

// One option of a statement for a request ("DataStartTime" = '2026-01-01' in the WHERE of a report view): its name
// as written and its value.
public class OptionValue {
  private final String name;
  private final String value;

  public OptionValue(String name, String value) {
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
