package DalroTro;

// An item's attribute name taken apart: its prefix (null when it has none) and its local name.
public class FieldInfo {
  public final String prefix;
  public final String name;

  /**
   * Both are kept as given; nothing is split or checked here.
   */
  public FieldInfo(String prefix, String name) {
    this.prefix = prefix;
    this.name = name;
  }
}
