package DalroTro;

import java.util.Hashtable;
import java.util.Map;

// Builds the settings of new connections, and holds the named connection strings that a ":config:<name>"
// URL (on the longer prefixed form) or a plain name in the URL refers to. Names are read
// from the system settings "amazonmarketplace.config.<name>" (java -D...).
public class ConnectionManager {
  private static final ConnectionManager instance = new ConnectionManager();

  public static ConnectionManager getInstance() {
    return instance;
  }

  /** The connection string registered under the name, or null. */
  public String findConnection(String name) {
    if (name == null || name.isEmpty()) return null;
    // Null and empty names return null before any lookup, which makes readConfig fall back to the
    // text itself.
    return ConfigReader.getSetting("amazonmarketplace.config." + name, null);
  }

  /** The settings of a new connection: every value given (settableProperties), then connProperties' values and defaults over them. */
  public Object createSettings(String product, String connectionString, Hashtable connProperties, Hashtable settableProperties) {
    ConnectionSettings settings = new ConnectionSettings();
    // Order matters: connProperties is copied second, so when a name is in both (compared without
    // case), its value wins.
    for (Hashtable table : new Hashtable[] {settableProperties, connProperties}) {
      // Both tables must be non-null and keyed by Strings; a non-String key fails with
      // ClassCastException.
      for (Object entry : table.entrySet()) {
        Map.Entry e = (Map.Entry) entry;
        settings.set((String) e.getKey(), e.getValue());
      }
    }
    return settings;
  }
}
