package DalroTro;

// Takes the name prefixes that a reader or writer of scripts knows.
public interface PrefixRegistry {
  /**
   * Adds one prefix that names may carry.
   */
  void addPrefix(String prefix);
}
