package DalroTro;

/**
 * Fixes the third constructor argument of BasePair to 3 for every request.
 */
public class MarketplaceRequestBase extends BasePair {
   public MarketplaceRequestBase(Object first, Object second) {
      super(first, second, 3);
   }
}
