package DalroTro;

// One run of a statement as an executor takes it: the request, its parameter values, the settings it
// runs with and who receives its result.
public class ExecutionRequest {
  private final QueryRequest request;
  private final ParameterList parameters;
  private final ConnectionSettings options;
  private final ExecutionCallback callback;

  /**
   * The four values are kept as given, with no null checks.
   */
  public ExecutionRequest(QueryRequest request, ParameterList parameters, ConnectionSettings options, ExecutionCallback callback) {
    this.request = request;
    this.parameters = parameters;
    this.options = options;
    this.callback = callback;
  }
}
