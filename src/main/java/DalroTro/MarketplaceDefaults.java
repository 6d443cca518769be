package DalroTro;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

// The request values a marketplace handler fills in when the request leaves them unset, and the operations the sandbox answers.
public final class MarketplaceDefaults {
  public static final String[] DEFAULT_NAMES = { "MarketPlace", "Schema" };
  /**
   * Paired by index with DEFAULT_NAMES: MarketPlace defaults to United States, and Schema to
   * SellerCentral.
   */
  public static final String[] DEFAULT_VALUES = { "United States", "SellerCentral" };
  public static final Set<String> SANDBOX_OPERATIONS = new HashSet<String>(Arrays.asList(
      "ListOrders", "ListOrderItems", "ListFeeds", "GetReportList", "ListInboundShipments", "ListInboundShipmentItems",
      "ListMatchingCatalogItems"));

  private MarketplaceDefaults() {
  }
}
