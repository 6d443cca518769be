package DalroTro;

import java.util.Hashtable;

// Names a table's column in the cache database: table_column, quoted, and made unique against the names
// already given (the values of the key-to-cache-name map).
public class ColumnKeyMapper {

  public static String mapColumn(Hashtable taken, TableReference table, String column, String quote, boolean ignoreCase) {
    String base = table.getName() + "_" + column;
    String name = quote + base + quote;
    // Suffixes start at 2 and include the quotes. With "Orders_Id" taken, the next is
    // "Orders_Id_2", then "Orders_Id_3".
    for (int n = 2; contains(taken, name, ignoreCase); n++) name = quote + base + "_" + n + quote;
    return name;
  }

  private static boolean contains(Hashtable taken, String name, boolean ignoreCase) {
    for (Object value : taken.values()) {
      // Only values are compared, not keys, and each is read through String.valueOf.
      if (ignoreCase ? name.equalsIgnoreCase(String.valueOf(value)) : name.equals(value)) return true;
    }
    return false;
  }
}
