package DalroTro;

/**
 * Fixes the third constructor argument of TypedPair to 3 for every request.
 */
public class MarketplaceRequestBase extends TypedPair {
   public MarketplaceRequestBase(Object first, Object second) {
      super(first, second, 3);
   }
}
