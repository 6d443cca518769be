package DalroTro;

// The major and minor version of a cache target's server.
public class ServerVersion {
  /**
   * Both parts are kept as given, with no range check; 13.2 is major 13, minor 2.
   */
  public final int major;
  public final int minor;

  public ServerVersion(int major, int minor) {
    this.major = major;
    this.minor = minor;
  }
}
