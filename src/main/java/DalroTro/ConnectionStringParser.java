package DalroTro;

import java.util.Hashtable;

// Reads connection strings ("Name=value;Other='a;b'") into their values, and the helpers around
// connection values that the provider code calls under this name.
public class ConnectionStringParser {

  /**
   * Splits a connection string into its name/value pairs. Pairs are separated by ';'; a value may be
   * quoted with ' or " (a doubled quote stands for itself) to hold ';' or '='. Names keep their
   * spelling; an empty or null string gives an empty table.
   */
  public static Hashtable parse(String connectionString) throws ProviderException {
    Hashtable<String, String> values = new Hashtable<>();
    if (connectionString == null) return values;
    int i = 0, n = connectionString.length();
    while (i < n) {
      int eq = connectionString.indexOf('=', i);
      int semi = connectionString.indexOf(';', i);
      if (eq < 0 || (semi >= 0 && semi < eq)) {
        String rest = (semi < 0 ? connectionString.substring(i) : connectionString.substring(i, semi)).trim();
        if (!rest.isEmpty()) {
          throw new ProviderException("connectionstring", "Invalid connection string: the part \"" + rest + "\" has no '=' and value.");
        }
        i = semi < 0 ? n : semi + 1;
        continue;
      }
      String name = connectionString.substring(i, eq).trim();
      i = eq + 1;
      while (i < n && connectionString.charAt(i) == ' ') i++;
      StringBuilder value = new StringBuilder();
      if (i < n && (connectionString.charAt(i) == '\'' || connectionString.charAt(i) == '"')) {
        char quote = connectionString.charAt(i++);
        while (true) {
          if (i >= n) throw new ProviderException("connectionstring", "Invalid connection string: the value of \"" + name + "\" has no closing quote.");
          char c = connectionString.charAt(i++);
          if (c == quote) {
            if (i < n && connectionString.charAt(i) == quote) { value.append(quote); i++; } else break;
          } else {
            value.append(c);
          }
        }
        int end = connectionString.indexOf(';', i);
        i = end < 0 ? n : end + 1;
      } else {
        int end = connectionString.indexOf(';', i);
        value.append(end < 0 ? connectionString.substring(i) : connectionString.substring(i, end));
        i = end < 0 ? n : end + 1;
      }
      if (!name.isEmpty()) values.put(name, value.toString().trim());
    }
    return values;
  }

  /** The connection's value for the property, or "" when it is not set. */
  public static String getProperty(ConnectionBase connection, String name) {
    String value = connection.getSettings().get(name);
    return value == null ? "" : value;
  }
}
