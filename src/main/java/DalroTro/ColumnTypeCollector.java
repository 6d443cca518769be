package DalroTro;

import java.util.Hashtable;

// Finds the types of a report's columns from the values of its first rows (row scanning, EnableRowScan or
// TypeDetectionScheme=RowScan): each value narrows its column to the narrowest type all values so far fit.
public class ColumnTypeCollector {
  private static final String[] NUMBERS = { "int", "long", "double" };
  private final Hashtable<String, ColumnTypeInfo> types = new Hashtable<String, ColumnTypeInfo>();

  /** Takes one value of the column; an empty value says nothing of the type. */
  public void putType(String columnName, String value) {
    ColumnTypeInfo info = types.get(columnName);
    // A column is registered even when its value is empty, so it still shows up, as text, later.
    if (info == null) {
      info = new ColumnTypeInfo(columnName, null);
      types.put(columnName, info);
    }
    if (value == null || value.trim().isEmpty()) return;
    String found = typeOf(value.trim());
    String current = info.getType();
    if (current == null || current.equals(found)) {
      info.setType(found);
    } else {
      int a = indexOf(current), b = indexOf(found);
      // Mixed numbers widen (int with double gives double); any other mix, such as int with bool,
      // gives string, which then never narrows back.
      info.setType(a >= 0 && b >= 0 ? NUMBERS[Math.max(a, b)] : "string");
    }
  }

  /** The columns seen so far by name; a column with only empty values is text. */
  public Hashtable getColumnTypes() {
    for (ColumnTypeInfo info : types.values()) {
      if (info.getType() == null) info.setType("string");
    }
    return types;
  }

  private static String typeOf(String value) {
    // Up to 18 digits always fit a long, so parseLong cannot fail; longer runs of digits fall
    // through to double.
    if (value.matches("-?\\d{1,18}")) {
      long number = Long.parseLong(value);
      return number >= Integer.MIN_VALUE && number <= Integer.MAX_VALUE ? "int" : "long";
    }
    if (value.matches("-?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?")) return "double";
    if (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false")) return "bool";
    if (value.matches("\\d{4}-\\d{2}-\\d{2}([T ]\\d{2}:\\d{2}(:\\d{2}(\\.\\d+)?)?(Z|[+-]\\d{2}:?\\d{2})?)?")) return "datetime";
    return "string";
  }

  private static int indexOf(String type) {
    for (int index = 0; index < NUMBERS.length; index++) {
      if (NUMBERS[index].equals(type)) return index;
    }
    return -1;
  }
}
