package DalroTro;

// The OUTPUT clause of a write statement (the query whose rows it gives back); the parser reads none, so QueryRequest.getOutput is null.
public class OutputClause {
  private final QueryRequest query;

  /**
   * The query whose rows the clause gives back, held as passed.
   */
  public OutputClause(QueryRequest query) {
    this.query = query;
  }

  public QueryRequest getQuery() {
    return query;
  }
}
