/*
 * A typed view of ItemList whose get casts the stored item to Row.
 */
package DalroTro;

class RowList extends ItemList {
   public Row get(int index) {
      return (Row)this.items.get(index);
   }
}
