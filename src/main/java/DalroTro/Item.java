package DalroTro;

import java.util.Vector;

// The item that the script runtime creates and passes between contexts and operations (a DataItem).
public class Item extends DataItem {

  /**
   * A copy of the item; when flatten is set, a name with several values holds them as one value,
   * joined by ',' with the commas inside each value escaped by '/'.
   */
  public static Item convert(Item item, boolean flatten) {
    Item copy = new Item();
    for (String name : item.getNames()) {
      Vector values = item.getValues(name, true);
      // A single value, or any value without flatten, is copied as its stored object, not as text.
      if (!flatten || values.size() < 2) {
        copy.set(name, item.getObject(name));
        continue;
      }
      StringBuilder joined = new StringBuilder();
      for (int i = 0; i < values.size(); i++) {
        if (i > 0) {
          joined.append(',');
        }
        // Each value must be a String; escaping keeps a comma inside a value from reading as a
        // separator.
        joined.append(ScriptUtil.escape((String) values.elementAt(i), new char[] {','}, '/'));
      }
      copy.set(name, joined.toString());
    }
    return copy;
  }
}
