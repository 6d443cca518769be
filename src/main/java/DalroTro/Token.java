package DalroTro;

// One lexical token of an SQL statement: its kind, its text (unquoted for strings and quoted names)
// and where it starts.
public class Token {
  public static final int WORD = 1;
  public static final int QUOTED_NAME = 2;
  public static final int STRING = 3;
  public static final int NUMBER = 4;
  public static final int SYMBOL = 5;
  public static final int PARAMETER = 6;
  public static final int END = 7;

  public final int kind;
  public final String text;
  /** The offset of the token in the statement text. */
  public final int position;

  public Token(int kind, String text, int position) {
    this.kind = kind;
    this.text = text;
    this.position = position;
  }

  /** Whether this is the given keyword (a word compared without case) or symbol. */
  public boolean is(String keyword) {
    return (kind == WORD || kind == SYMBOL) && text.equalsIgnoreCase(keyword);
  }

  /** A name: a plain word or a quoted name. */
  public boolean isName() {
    return kind == WORD || kind == QUOTED_NAME;
  }

  @Override
  public String toString() {
    return kind == END ? "the end of the statement" : "'" + text + "'";
  }
}
