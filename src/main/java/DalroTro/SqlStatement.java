package DalroTro;

// A statement for a cache target's database (QueryRequest under the name the dialects use): SQL text kept as
// written for that database, or the statement node (CREATE TABLE ...) it is written from.
public class SqlStatement extends QueryRequest {
  private final BaseStatement node;

  public SqlStatement(BaseStatement node) {
    // No text is passed up here: a node statement's SQL comes from writing its node.
    super(null, null);
    this.node = node;
  }

  private SqlStatement(String text) {
    super(null, text);
    // A text statement has no node, which is how getNode tells the two kinds apart.
    this.node = null;
  }

  /** The text as the target database reads it; it is not parsed here, the target's SQL being its own. */
  public static SqlStatement parse(String text) {
    return new SqlStatement(text);
  }

  /** The node the statement is written from, or null for text. */
  public BaseStatement getNode() {
    return node;
  }
}
