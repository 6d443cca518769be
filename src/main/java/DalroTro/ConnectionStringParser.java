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

  /**
   * The file protection that the context holds as its "FileProtectionSettings" object; without one,
   * protection is off and only plain files are read and written.
   */
  public static FileProtectionSettings getProtectionSettings(ServiceContext context) {
    Object settings = context.findObject("FileProtectionSettings");
    return settings instanceof FileProtectionSettings ? (FileProtectionSettings) settings : new FileProtectionSettings(false, null, null);
  }

  /** The state that the context's connection keeps between statements. */
  public static ConnectionState getConnectionState(ServiceContext context) {
    return ConnectionState.of(context);
  }

  public static Object getCachedObject(ConnectionState state, String name) {
    return state.get(name);
  }

  public static void setCachedObject(ConnectionState state, String name, Object value) {
    state.set(name, value);
  }

  /** The parameters as a URL query ("?a=1&b=2", each name and value encoded), or "" when there are none. */
  public static String toQueryString(java.util.ArrayList params) {
    StringBuilder query = new StringBuilder();
    for (Object each : params) {
      QueryParameter param = (QueryParameter) each;
      query.append(query.length() == 0 ? "?" : "&").append(ConfigReader.urlEncode(param.getName())).append('=')
          .append(ConfigReader.urlEncode(param.getValue()));
    }
    return query.toString();
  }
}
