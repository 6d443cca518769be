package DalroTro;

// The items of an operation's query, opened for reading: the query runs when the reader is made.
public class QueryReader implements QueryResult {
  private final ConnectionSettings[] items;

  public QueryReader(ServiceContext context, Operation operation, ConnectionSettings input) throws ProviderException {
    // The query runs in the constructor: a failure makes construction throw, and the items do not
    // change afterwards.
    this.items = context.queryOperation(operation, input);
  }
}
