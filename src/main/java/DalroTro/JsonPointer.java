package DalroTro;

import java.util.regex.Matcher;

// The matches of a PathPattern in an attribute path, one after another: getSegment(n) is group n of the current match (null when there is none), hasNext moves to the next match.
public class JsonPointer {
  private final Matcher matcher;
  private boolean found;

  JsonPointer(Matcher matcher) {
    this.matcher = matcher;
    // The first match is looked for at once, so getSegment works before any hasNext.
    this.found = matcher.find();
  }

  public String getSegment(int group) {
    return found ? matcher.group(group) : null;
  }

  public boolean hasNext() {
    // Moves to the next match; once this is false, getSegment gives null.
    found = matcher.find();
    return found;
  }
}
