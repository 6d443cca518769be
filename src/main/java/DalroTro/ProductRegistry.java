package DalroTro;

// The products this driver answers for and their property tables. aliases[0] is the driver's own
// product name; the others may prefix a URL ("<alias>:jdbc:amazonmarketplace:...").
public class ProductRegistry {
  public static final String[] aliases = { "jdbc", "dalrotro" };

  /** A fresh cursor over the property table of the product or alias, or null for an unknown name. */
  public static PropertyDefinitions findDefinitions(String product) {
    // Matches ignoring case, so "JDBC" and "jdbc" find the same table.
    for (String alias : aliases) {
      if (alias.equalsIgnoreCase(product)) {
        // Every alias gets the same property table, in a new object on each call, so callers never
        // share one cursor.
        return new PropertyDefinitions(MarketplaceConnectionProperties.INSTANCE.getConnectionProperties());
      }
    }
    return null;
  }
}
