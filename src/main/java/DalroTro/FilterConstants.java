package DalroTro;

// Filters with a fixed meaning: MATCH_ALL stands for the whole WHERE, to be checked again on the client.
public final class FilterConstants {
  /**
   * The null condition is what marks it as the whole WHERE.
   */
  public static final Filter MATCH_ALL = new Filter(null);

  private FilterConstants() {
  }
}
