package DalroTro;

// Values the OAuth code uses when the connection gives none: the state sent with an authorization request.
public class OAuthDefaults {
  /**
   * A fixed value, so every request that falls back to it sends the same state.
   */
  public static final String state = "AmazonMarketplaceJDBC";
}
