package DalroTro;

// A statement (StatementRequest) that a connection's executor (QueryExecutor) runs on that connection.
public class ExecuteRequest {
  private final ProviderConnection connection;
  private final StatementRequest request;

  /**
   * Both are kept as given; neither is checked for null here.
   */
  public ExecuteRequest(ProviderConnection connection, StatementRequest request) {
    this.connection = connection;
    this.request = request;
  }

  public ProviderConnection getConnection() {
    return connection;
  }

  public StatementRequest getRequest() {
    return request;
  }
}
