package DalroTro;

import java.util.regex.Pattern;

// A regular expression over attribute paths (ListingsItemsRequest): parse gives its matches in a path one after another.
public class PathPattern {
  private final Pattern pattern;

  public PathPattern(String regex) {
    // Compiled once; a malformed regex fails here with PatternSyntaxException.
    this.pattern = Pattern.compile(regex);
  }

  public JsonPointer parse(String path) {
    // A null path is matched as the empty string instead of failing.
    return new JsonPointer(pattern.matcher(path == null ? "" : path));
  }
}
