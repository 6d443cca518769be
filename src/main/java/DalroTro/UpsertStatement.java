package DalroTro;

// An UPSERT of rows of a table, built in code (UpsertOperation's request body).
public class UpsertStatement extends TableStatement {
  /** node: the syntax node it was written from; none when built in code (null). */
  public UpsertStatement(BaseStatement node) {
  }

  @Override
  protected String verb() {
    return "UPSERT";
  }
}
