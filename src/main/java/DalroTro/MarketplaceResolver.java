package DalroTro;

// For each marketplace of the Marketplace property (by name or marketplace id): its Selling Partner API host (and
// sandbox host), marketplace id, AWS region, and its Seller Central and Vendor Central hosts.
public class MarketplaceResolver {
  // name, marketplace id, SP-API region (na, eu, fe), Seller Central host, Vendor Central host
  private static final String[][] MARKETPLACES = {
    {"Canada", "A2EUQ1WTGCTBG2", "na", "sellercentral.amazon.ca", "vendorcentral.amazon.ca"},
    {"United States", "ATVPDKIKX0DER", "na", "sellercentral.amazon.com", "vendorcentral.amazon.com"},
    {"Mexico", "A1AM78C64UM0Y8", "na", "sellercentral.amazon.com.mx", "vendorcentral.amazon.com.mx"},
    {"Brazil", "A2Q3Y263D00KWC", "na", "sellercentral.amazon.com.br", "vendorcentral.amazon.com.br"},
    {"Ireland", "A28R8C7NBKEWEA", "eu", "sellercentral.amazon.ie", "vendorcentral.amazon.ie"},
    {"Spain", "A1RKKUPIHCS9HS", "eu", "sellercentral-europe.amazon.com", "vendorcentral.amazon.es"},
    {"United Kingdom", "A1F83G8C2ARO7P", "eu", "sellercentral-europe.amazon.com", "vendorcentral.amazon.co.uk"},
    {"France", "A13V1IB3VIYZZH", "eu", "sellercentral-europe.amazon.com", "vendorcentral.amazon.fr"},
    {"Belgium", "AMEN7PMS3EDWL", "eu", "sellercentral.amazon.com.be", "vendorcentral.amazon.com.be"},
    {"Netherlands", "A1805IZSGTT6HS", "eu", "sellercentral.amazon.nl", "vendorcentral.amazon.nl"},
    {"Germany", "A1PA6795UKMFR9", "eu", "sellercentral-europe.amazon.com", "vendorcentral.amazon.de"},
    {"Italy", "APJ6JRA9NG5V4", "eu", "sellercentral-europe.amazon.com", "vendorcentral.amazon.it"},
    {"Sweden", "A2NODRKZP88ZB9", "eu", "sellercentral.amazon.se", "vendorcentral.amazon.se"},
    {"Poland", "A1C3SOZRARQ6R3", "eu", "sellercentral.amazon.pl", "vendorcentral.amazon.pl"},
    {"Egypt", "ARBP9OOSHTCHU", "eu", "sellercentral.amazon.eg", "vendorcentral.amazon.eg"},
    {"Turkey", "A33AVAJ2PDY3EV", "eu", "sellercentral.amazon.com.tr", "vendorcentral.amazon.com.tr"},
    {"Saudi Arabia", "A17E79C6D8DWNP", "eu", "sellercentral.amazon.sa", "vendorcentral.amazon.sa"},
    {"United Arab Emirates", "A2VIGQ35RCS4UG", "eu", "sellercentral.amazon.ae", "vendorcentral.amazon.me"},
    {"India", "A21TJRUUN4KGV", "eu", "sellercentral.amazon.in", "www.vendorcentral.in"},
    {"Singapore", "A19VAU5U5O7RUS", "fe", "sellercentral.amazon.sg", "vendorcentral.amazon.com.sg"},
    {"Australia", "A39IBJ37TRP1C6", "fe", "sellercentral.amazon.com.au", "vendorcentral.amazon.com.au"},
    {"Japan", "A1VC38T7YXB528", "fe", "sellercentral.amazon.co.jp", "vendorcentral.amazon.co.jp"},
  };

  /**
   * A linear scan over the table; the region column must be na, eu or fe, since lookupRegion maps
   * any other code to us-west-2.
   */
  private static String[] find(String marketplace) throws ProviderException {
    // A null or blank marketplace means United States; surrounding spaces are trimmed.
    String name = marketplace == null || marketplace.trim().isEmpty() ? "United States" : marketplace.trim();
    for (String[] entry : MARKETPLACES) {
      // The name or the marketplace id may match, ignoring case; the first matching row wins.
      if (entry[0].equalsIgnoreCase(name) || entry[1].equalsIgnoreCase(name)) return entry;
    }
    StringBuilder names = new StringBuilder();
    // The error lists every known name in table order, separated by commas.
    for (String[] entry : MARKETPLACES) names.append(names.length() > 0 ? ", " : "").append(entry[0]);
    throw Errors.create(ErrorCategory.RSB, "Unknown Marketplace '{0}'. The Marketplace must be one of: {1}.", name, names);
  }

  /** The SP-API base url of the marketplace's region, e.g. https://sellingpartnerapi-na.amazon.com, or its sandbox. */
  public static String lookupHost(String marketplace, boolean sandbox) throws ProviderException {
    return "https://" + (sandbox ? "sandbox." : "") + "sellingpartnerapi-" + find(marketplace)[2] + ".amazon.com";
  }

  /** The marketplace id (the same in the sandbox). */
  public static String lookupMarketplaceId(String marketplace, boolean sandbox) throws ProviderException {
    // The sandbox flag does not change the id.
    return find(marketplace)[1];
  }

  /** The AWS region that signs the marketplace's calls. */
  public static String lookupRegion(String marketplace) throws ProviderException {
    String region = find(marketplace)[2];
    // na maps to us-east-1, eu to eu-west-1, and any other code, such as fe, to us-west-2.
    return region.equals("na") ? "us-east-1" : region.equals("eu") ? "eu-west-1" : "us-west-2";
  }

  /** The Vendor Central host of the marketplace. */
  public static String lookupVendorCentralHost(String marketplace) throws ProviderException {
    return find(marketplace)[4];
  }

  /** The Seller Central host of the marketplace. */
  public static String lookupSellerCentralHost(String marketplace) throws ProviderException {
    return find(marketplace)[3];
  }
}
