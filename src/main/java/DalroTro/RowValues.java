package DalroTro;

// The values of one row (an item) read by name, as the feed envelope builder reads them; no other name in the code.
public class RowValues {
  private final ConnectionSettings row;

  public RowValues(ConnectionSettings row) {
    this.row = row;
  }

  /** The row's names as a comma list: all of them for "*", else those starting with the prefix (without case). */
  public String getNames(String prefix) {
    StringBuilder names = new StringBuilder();
    for (String name : row.getNames()) {
      // The "*" test comes first, so "*" never acts as a literal prefix; an empty prefix also
      // matches every name.
      if ("*".equals(prefix) || name.toLowerCase().startsWith(prefix.toLowerCase())) {
        // Names keep their own case and order, e.g. prefix "ab" over Abc, x, abd gives "Abc,abd".
        names.append(names.length() > 0 ? "," : "").append(name);
      }
    }
    return names.toString();
  }

  public String getValue(String name) {
    return row.get(name);
  }
}
