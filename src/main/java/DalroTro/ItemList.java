/*
 * Keeps an ordered list of component nodes addressed by index; getItem and setItem follow
 * ArrayList rules and throw for indexes outside 0 to itemCount() minus one.
 */
package DalroTro;

import java.util.ArrayList;
import java.util.List;

class ItemList extends BaseEntry {
  protected List<ComponentNode> items = new ArrayList<ComponentNode>();
  
  public ItemList() {
  }
  
  public void clearItems() {
    items.clear();
  }
  
  public int itemCount() {
    return items.size();
  }
  
  public void addItem(ComponentNode item) {
    items.add(item);
  }
  
  public ComponentNode getItem(int index) {
    return items.get(index);
  }

  /**
   * Replaces the node at an existing index; it does not insert.
   */
  public void setItem(ComponentNode item, int index) {
    items.set(index, item);
  }
}
