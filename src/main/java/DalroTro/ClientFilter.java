package DalroTro;

// A filter that the client evaluates over the rows the service gives, and the clause it belongs to.
public class ClientFilter {
  private final Filter filter;
  private final ClauseType clause;

  /**
   * Both values are kept as given, and neither is checked for null.
   */
  public ClientFilter(Filter filter, ClauseType clause) {
    this.filter = filter;
    this.clause = clause;
  }

  public Filter getFilter() { return filter; }
  public ClauseType getClause() { return clause; }
}
