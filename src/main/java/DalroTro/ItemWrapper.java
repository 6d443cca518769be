package DalroTro;

import java.util.List;
import java.util.Vector;

// An Item handed to an operation as named values (ConnectionSettings), marked as output when the operation may push into it.
public class ItemWrapper extends ConnectionSettings {
  private final Item item;
  /**
   * Off until setOutput turns it on.
   */
  private boolean output = false;

  public ItemWrapper(Item item) {
    this.item = item;
  }

  public Item getItem() {
    return item;
  }

  public boolean isOutput() {
    return output;
  }

  public void setOutput(boolean output) {
    this.output = output;
  }

  /** The value at the index (from 0) under the name, or null when there is none. */
  public String getAttributeAt(String name, int index) {
    Vector values = item.getValues(name, true);
    // A negative or too large index gives null, not an exception.
    return index >= 0 && index < values.size() ? (String) values.elementAt(index) : null;
  }

  public int getAttributeCount(String name) {
    return count(name);
  }

  /** Removes the name; "*" removes every name. */
  public void removeAttribute(String name) {
    remove(name);
  }

  /**
   * Reads and writes all go to the wrapped item, so the wrapper holds no values of its own and
   * changes show in the item at once.
   */
  @Override
  public String get(String name) {
    return item.get(name);
  }

  @Override
  public Object getObject(String name) {
    return item.getObject(name);
  }

  @Override
  public void set(String name, Object value) {
    item.set(name, value);
  }

  @Override
  public boolean contains(String name) {
    return item.contains(name);
  }

  @Override
  public void remove(String name) {
    item.remove(name);
  }

  @Override
  public List<String> getNames() {
    return item.getNames();
  }
}
