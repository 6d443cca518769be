package DalroTro;

// The parts of a file path's last name: the name without its extension, and the extension.
public class PathUtil {
  private static String lastName(String path) {
    // Backslashes count as separators too, and a null path is treated as empty.
    String name = path == null ? "" : path.replace('\\', '/');
    return name.substring(name.lastIndexOf('/') + 1);
  }

  /** The last name of the path without its extension: "/a/report.csv" gives "report". */
  public static String getFileName(String path) {
    String name = lastName(path);
    int dot = name.lastIndexOf('.');
    // Only the last dot splits: "a.tar.gz" gives "a.tar" and ".profile" gives "".
    return dot < 0 ? name : name.substring(0, dot);
  }

  /** The extension of the path's last name without the dot, "" when it has none. */
  public static String getExtension(String path) {
    String name = lastName(path);
    int dot = name.lastIndexOf('.');
    // "a.tar.gz" gives "gz", and a name ending in '.' gives "".
    return dot < 0 ? "" : name.substring(dot + 1);
  }
}
