package DalroTro;

import java.io.File;

// File name and path helpers of the library parts.
public class FileUtil {
  /** The path of the name inside the folder. */
  public static String combine(String folder, String name) {
    // A null folder gives the name alone, as java.io.File does.
    return new File(folder, name).getPath();
  }

  /** Whether the name matches the pattern, where '*' stands for any run of characters and '?' for one; case is ignored. */
  public static boolean matchesWildcard(String name, String pattern) {
    // Both are lowercased with the default locale.
    return matchesFrom(name.toLowerCase(), 0, pattern.toLowerCase(), 0);
  }

  private static boolean matchesFrom(String name, int n, String pattern, int p) {
    while (p < pattern.length()) {
      char c = pattern.charAt(p);
      if (c == '*') {
        // '*' tries every split, from matching nothing (rest == n) to the whole remaining name.
        // For example, "a*c" matches "abbc" at rest = 3.
        for (int rest = n; rest <= name.length(); rest++) {
          if (matchesFrom(name, rest, pattern, p + 1)) {
            return true;
          }
        }
        return false;
      }
      // Fails when the name ends first or a non-'?' character differs.
      if (n >= name.length() || (c != '?' && c != name.charAt(n))) {
        return false;
      }
      n++;
      p++;
    }
    // The whole name must be used up: "ab" does not match "a".
    return n == name.length();
  }
}
