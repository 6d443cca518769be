/*
 * Holds a name and an enabled flag, defaulting to an empty name and false; clone builds a new pair
 * with the same two values.
 */
package DalroTro;

public class NameFlagPair {
   public NameFlagPair() {
   }

   public NameFlagPair(String name, boolean enabled) {
      this.name = name;
      this.enabled = enabled;
   }

   public String getName() {
      return this.name;
   }

   public boolean isEnabled() {
      return this.enabled;
   }

   @Override
   public Object clone() throws CloneNotSupportedException {
      return new NameFlagPair(this.name, this.enabled);
   }

   private String name = "";
   private boolean enabled = false;
}
