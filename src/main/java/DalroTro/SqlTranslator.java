package DalroTro;

// Turns a statement node into its target's SQL text through a SqlWriter.
public class SqlTranslator {
  private final SqlWriter writer;

  private SqlTranslator(SqlWriter writer) {
    this.writer = writer;
  }

  public static SqlTranslator create(SqlWriter writer) {
    return new SqlTranslator(writer);
  }

  public void setOptions(QueryBuilder options) {
    writer.setOptions(options);
  }

  public String translate(BaseStatement node) {
    // The writer keeps its text between calls, so this returns everything it holds, with this
    // node's SQL last.
    return writer.append(node).toSql();
  }
}
