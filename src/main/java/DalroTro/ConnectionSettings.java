package DalroTro;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

// A named set of values whose names are compared without case: the per-connection settings, and the
// item of the script runtime that DataItem, ItemWrapper, ScriptItem and Item also name.
public class ConnectionSettings {
  /**
   * Both maps use the same lower-cased key, so a name and its value are always added and removed
   * together.
   */
  private final Map<String, String> names = new LinkedHashMap<>();
  private final Map<String, Object> values = new LinkedHashMap<>();

  private static String key(String name) {
    // A null name maps to the same key as the empty name.
    return name == null ? "" : name.toLowerCase();
  }

  /** The value under the name as text, or null when it is not set. */
  public String get(String name) {
    Object value = values.get(key(name));
    // A name stored with a null value reads the same as an unset one; only contains tells them
    // apart.
    return value == null ? null : value.toString();
  }

  /** The value under the name as it was stored. */
  public Object getObject(String name) {
    return values.get(key(name));
  }

  public void set(String name, Object value) {
    // A name set again keeps its first position in getNames but takes the spelling used by this
    // latest call.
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

  // A row built column by column (the report handler's current row): its values by name, their order, and the
  // types of its values; read and written through get/set/remove/getNames, so the items that override those keep it.

  /** Asks the item to hold copies of the columns given to it: setColumns always copies the values, so nothing changes. */
  public void setCopy(boolean copy) {
  }

  /** The values by name, in the item's order (a copy). */
  public java.util.HashMap getColumns() {
    java.util.HashMap<String, Object> columns = new java.util.LinkedHashMap<String, Object>();
    for (String name : getNames()) columns.put(name, getObject(name));
    return columns;
  }

  /** Replaces every value by those of the map, in the map's order. */
  public void setColumns(java.util.HashMap columns) {
    // getNames returns a copy, so removing inside the loop is allowed. Names absent from the map
    // disappear, and a non-String key throws ClassCastException.
    for (String name : getNames()) remove(name);
    for (Object name : columns.keySet()) set((String) name, columns.get(name));
  }

  /** The names in the item's order. */
  public java.util.Vector getColumnOrder() {
    return new java.util.Vector<String>(getNames());
  }

  /** Puts the named values in the given order; names not in the order follow, and names without a value are skipped. */
  public void setColumnOrder(java.util.Vector order) {
    java.util.LinkedHashMap<String, Object> ordered = new java.util.LinkedHashMap<String, Object>();
    // contains is checked first, so indexOfName never returns -1 here. Keying by the stored
    // spelling places a name listed twice only once, at its first position.
    for (Object name : order) if (contains((String) name)) ordered.put(getNames().get(indexOfName((String) name)), getObject((String) name));
    for (String name : getNames()) if (!ordered.containsKey(name)) ordered.put(name, getObject(name));
    // Rebuilding through setColumns is what moves names, because re-setting a key in a
    // LinkedHashMap keeps its old position.
    setColumns(ordered);
  }

  private int indexOfName(String name) {
    List<String> names = getNames();
    for (int index = 0; index < names.size(); index++) if (names.get(index).equalsIgnoreCase(name)) return index;
    return -1;
  }

  /** Sets the value of the column at the index (from 0) in the item's order; an index past the end does nothing. */
  public void setAt(int index, String value) {
    List<String> names = getNames();
    // The new text replaces whatever the column held, including a collection built by add.
    if (index >= 0 && index < names.size()) set(names.get(index), value);
  }

  /** 2 when the value is a JSON object or array (an aggregate), else 1: a plain value, or none (which says nothing of its type). */
  public int getType(String name) {
    String value = get(name);
    if (value == null) return 1;
    String text = value.trim();
    // Only the outer characters are checked, not whether the text parses: "{}" and "[1]" give 2,
    // and "{x" gives 1.
    return (text.startsWith("{") && text.endsWith("}")) || (text.startsWith("[") && text.endsWith("]")) ? 2 : 1;
  }

  /** Adds a value under the name: a name that holds values gets one more (a collection). */
  public void add(String name, String value) {
    Object old = getObject(name);
    // A stored null counts as unset, so the first add stores plain text rather than a list.
    if (old == null) {
      set(name, value);
      return;
    }
    List<Object> values = new ArrayList<Object>();
    // A fresh list is built every time, so the collection stored before is left unchanged.
    if (old instanceof java.util.Collection) values.addAll((java.util.Collection) old); else values.add(old);
    values.add(value);
    set(name, values);
  }

  /** Adds a value under the name (as add): the report handlers put a request parameter per value. */
  public void put(String name, String value) {
    add(name, value);
  }

  /** How many values the name holds (0 when it is not set). */
  public int count(String name) {
    Object value = getObject(name);
    return value == null ? 0 : value instanceof java.util.Collection ? ((java.util.Collection) value).size() : 1;
  }

  /** The value at the index (from 0) under the name, or null. */
  public String getAt(String name, int index) {
    Object value = getObject(name);
    if (value instanceof java.util.Collection) {
      Object[] values = ((java.util.Collection) value).toArray();
      // The index is checked only against the end; a negative index fails on the array access.
      return index < values.length && values[index] != null ? values[index].toString() : null;
    }
    // A single plain value answers only at index 0.
    return value == null || index != 0 ? null : value.toString();
  }

  /** The names that match the pattern, where '*' stands for any text ("other:*"), compared without case. */
  public List<String> getKeys(String pattern) {
    // Pattern.quote wraps the text in \Q...\E, and each '*' closes the quote, adds .*, and reopens
    // it, so other regex characters stay literal. The whole name must match: "other:*" matches
    // "Other:rdt".
    String regex = "(?i)" + java.util.regex.Pattern.quote(pattern).replace("*", "\\E.*\\Q");
    List<String> keys = new ArrayList<String>();
    for (String name : getNames()) if (name.matches(regex)) keys.add(name);
    return keys;
  }

  /** Whether the item holds no value. */
  public boolean isEmpty() {
    return getNames().isEmpty();
  }

  // The column layout of rows described by an item (ColumnSchemaHandler's row settings): the values by name
  // (setColumns) and their order (setColumnOrder) under the names the metadata handlers use.
  public void setAttributes(java.util.HashMap attributes) {
    setColumns(attributes);
  }

  public void setChildren(java.util.Vector children) {
    setColumnOrder(children);
  }

  /** Whether the ReadOnly setting keeps statements from changing data. */
  public boolean isReadOnly() {
    return ConfigReader.parseBoolean(get("ReadOnly"), false);
  }
}
