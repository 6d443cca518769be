package DalroTro;

// One option of a statement for a request ("DataStartTime" = '2026-01-01' in the WHERE of a report view): its name
// as written and its value, held as QueryParameter holds them.
public class OptionValue extends QueryParameter {
  /**
   * Passes name and value to QueryParameter; it adds no state.
   */
  public OptionValue(String name, String value) {
    super(name, value);
  }
}
