package DalroTro;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

// A named set of values whose names are compared without case: the per-connection settings, and the
// item of the script runtime that DataItem, ItemWrapper, ScriptItem and Item also name.
public class ConnectionSettings {
  private final Map<String, String> names = new LinkedHashMap<>();
  private final Map<String, Object> values = new LinkedHashMap<>();

  private static String key(String name) {
    return name == null ? "" : name.toLowerCase();
  }

  /** The value under the name as text, or null when it is not set. */
  public String get(String name) {
    Object value = values.get(key(name));
    return value == null ? null : value.toString();
  }

  /** The value under the name as it was stored. */
  public Object getObject(String name) {
    return values.get(key(name));
  }

  public void set(String name, Object value) {
    names.put(key(name), name);
    values.put(key(name), value);
  }

  public boolean contains(String name) {
    return values.containsKey(key(name));
  }

  public void remove(String name) {
    names.remove(key(name));
    values.remove(key(name));
  }

  /** The names in the order they were first set, spelled as first set. */
  public List<String> getNames() {
    return new ArrayList<>(names.values());
  }

  /** The value under the name as text, or null (the name connection code reads settings by). */
  public String getProperty(String name) {
    return get(name);
  }

  /** The value under the name as text, or null (the name script-item code reads values by). */
  public String getAttribute(String name) {
    return get(name);
  }

  public void setAttribute(String name, String value) {
    set(name, value);
  }

  /** The value under the name as text, or null (the name row code reads values by). */
  public String getValue(String name) {
    return get(name);
  }

  /** The names that hold a value, in the order they were set (as getNames). */
  public List<String> getValues() {
    return getNames();
  }
}
