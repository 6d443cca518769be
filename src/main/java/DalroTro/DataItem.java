package DalroTro;

import java.util.Collection;
import java.util.Vector;

// An item of the script runtime: named values where a name may hold several (a collection); Item and, before, ScriptItem name it too.
public class DataItem extends ConnectionSettings {

  /** The first value under the name, or null. */
  @Override
  public String get(String name) {
    // Reads position 0 of the values under the name.
    return getAt(name, 0);
  }

  /**
   * Every value under the name, in order; when the name is not set, an empty vector if orEmpty is
   * set, else null.
   */
  public Vector getValues(String name, boolean orEmpty) {
    Object value = getObject(name);
    if (value == null) {
      return orEmpty ? new Vector() : null;
    }
    Vector values = new Vector();
    // A collection gives one string per element, with nulls kept as null; any other value gives a
    // one-string vector. For example, a list of 3 and null gives ["3", null].
    if (value instanceof Collection) {
      for (Object each : (Collection) value) {
        values.add(each == null ? null : each.toString());
      }
    } else {
      values.add(value.toString());
    }
    return values;
  }

  /**
   * The names in the order they were set; with a prefix, only the names "prefix:..." (the prefix
   * compared without case when ignoreCase is set).
   */
  public Vector getAttributeNames(String prefix, boolean ignoreCase) {
    Vector result = new Vector();
    for (String name : getNames()) {
      int colon = name.indexOf(':');
      // A colon at 0, or no colon, gives the prefix "". So prefix "" selects names like "a" and
      // ":a", while "ns:a" has the prefix "ns".
      String namePrefix = colon > 0 ? name.substring(0, colon) : "";
      // A null prefix keeps every name.
      if (prefix == null || (ignoreCase ? prefix.equalsIgnoreCase(namePrefix) : prefix.equals(namePrefix))) {
        result.add(name);
      }
    }
    return result;
  }

  /** Removes the value under the name; "*" removes every value. */
  @Override
  public void remove(String name) {
    if ("*".equals(name)) {
      // Each name goes through super.remove, so a value stored under the name "*" cannot be
      // removed on its own.
      for (String each : getNames()) super.remove(each);
    } else {
      super.remove(name);
    }
  }
}
