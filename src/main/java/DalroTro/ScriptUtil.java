package DalroTro;

import java.io.File;

// Helpers of the script runtime's pieces: attribute names, escaping, flags, numbers and paths.
public class ScriptUtil {

  /**
   * The prefix and local name of an attribute name ("rss:title"), or null when the name is not an
   * XML name (an item's names are written as XML attributes).
   */
  public static FieldInfo getField(String name) {
    if (name == null) {
      return null;
    }
    // Without a colon, indexOf gives -1, so the whole name is local and the prefix is null.
    // "rss:title" gives ("rss", "title"), and "a:b:c" gives null because "b:c" is not a name.
    int colon = name.indexOf(':');
    String prefix = colon < 0 ? null : name.substring(0, colon);
    String local = name.substring(colon + 1);
    if ((prefix != null && !isXmlName(prefix)) || !isXmlName(local)) {
      return null;
    }
    return new FieldInfo(prefix, local);
  }

  private static boolean isXmlName(String name) {
    // The first character must be a letter or '_', and Character.isLetter accepts non-ASCII
    // letters too.
    if (name.isEmpty() || !(Character.isLetter(name.charAt(0)) || name.charAt(0) == '_')) {
      return false;
    }
    for (int i = 1; i < name.length(); i++) {
      char c = name.charAt(i);
      if (!Character.isLetterOrDigit(c) && c != '_' && c != '-' && c != '.') {
        return false;
      }
    }
    return true;
  }

  /** The value with each of the special characters, and the escape character itself, preceded by the escape. */
  public static String escape(String value, char[] special, char escape) {
    if (value == null) {
      return "";
    }
    StringBuilder result = new StringBuilder();
    for (char c : value.toCharArray()) {
      // The escape character is escaped as well, so the text reads back unchanged. With escape \
      // and special ",", a,b becomes a\,b and a\b becomes a\\b.
      if (c == escape || new String(special).indexOf(c) >= 0) {
        result.append(escape);
      }
      result.append(c);
    }
    return result.toString();
  }

  /** Whether the options' comma-separated flags name the flag (without case). */
  public static boolean hasFlag(String flag, ScriptOptions options) {
    if (options == null || options.flags == null) {
      return false;
    }
    // The flags are trimmed and matched without case, so " EX_NON_RSS ,x" has ex_non_rss.
    for (String each : options.flags.split(",")) {
      if (each.trim().equalsIgnoreCase(flag)) {
        return true;
      }
    }
    return false;
  }

  public static boolean isEmpty(String value) {
    return value == null || value.length() == 0;
  }

  /** The value as text, null staying null. */
  public static String stringValue(Object value) {
    return value == null ? null : value.toString();
  }

  /** The number the text starts with (after blanks, with an optional sign), 0 when there is none. */
  public static int parseInt(String text) {
    String value = text == null ? "" : text.trim();
    // Only one leading sign is allowed; a second sign ends the number.
    int end = value.startsWith("-") || value.startsWith("+") ? 1 : 0;
    while (end < value.length() && Character.isDigit(value.charAt(end))) {
      end++;
    }
    try {
      // " 42abc" gives 42 and "-7x" gives -7. "abc", "-" and an out-of-range "99999999999" all
      // fail to parse and give 0.
      return Integer.parseInt(value.substring(0, end));
    } catch (NumberFormatException e) {
      return 0;
    }
  }

  /**
   * The path made absolute: a relative path is taken from the base directory when one is given,
   * else from the folder of the script the context runs.
   */
  public static String resolvePath(ExecutionContext context, String baseDirectory, String path) {
    File file = new File(path);
    if (file.isAbsolute()) {
      return file.getPath();
    }
    String base = baseDirectory;
    if (isEmpty(base) && context != null && !context.pathStack.isEmpty()) {
      String script = (String) context.pathStack.peek();
      // The top of pathStack is the running script. A directory is used as is; otherwise the
      // script's parent folder is used.
      base = isEmpty(script) || new File(script).isDirectory() ? script : new File(script).getParent();
    }
    // With no base, the path resolves against the process's working directory.
    return (isEmpty(base) ? file.getAbsoluteFile() : new File(base, path).getAbsoluteFile()).getPath();
  }

  /** The path with '/' separators, without "." segments and with each ".." taking away the segment before it. */
  public static String normalizePath(String path) {
    // The -1 limit keeps trailing empty segments, so a trailing slash survives. A leading empty
    // segment keeps "/a" absolute, while the empty segments of "//" in the middle are dropped.
    String[] segments = path.replace('\\', '/').split("/", -1);
    java.util.LinkedList<String> kept = new java.util.LinkedList<>();
    for (int i = 0; i < segments.length; i++) {
      String segment = segments[i];
      if (segment.equals(".") || (segment.isEmpty() && i > 0 && i < segments.length - 1)) {
        continue;
      }
      // ".." takes away only a real name before it; at the start, after the root, or after another
      // ".." it is kept. "a/./b/../c/" gives "a/c/", and "../x" stays "../x".
      if (segment.equals("..") && !kept.isEmpty() && !kept.getLast().isEmpty() && !kept.getLast().equals("..")) {
        kept.removeLast();
      } else {
        kept.add(segment);
      }
    }
    return String.join("/", kept);
  }
}
