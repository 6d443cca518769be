package DalroTro;

// A character of a LIKE pattern as EscapedPattern reads it: whether it is the % wildcard and whether a backslash escapes it.
public class PatternToken {
  private final char character;
  private final boolean wildcard;
  private final boolean escaped;

  /**
   * All three values are fixed here; a token never changes.
   */
  public PatternToken(char character, boolean wildcard, boolean escaped) {
    this.character = character;
    this.wildcard = wildcard;
    this.escaped = escaped;
  }

  public char getChar() {
    return character;
  }

  public boolean isWildcard() {
    return wildcard;
  }

  public boolean isEscaped() {
    return escaped;
  }
}
