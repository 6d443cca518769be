package DalroTro;

// NamedValue under the name the insert code uses: a column's value in a statement.
public class ColumnValue extends NamedValue {
  public ColumnValue(String name, String value) {
    // Adds nothing to NamedValue beyond the type's name.
    super(name, value);
  }
}
