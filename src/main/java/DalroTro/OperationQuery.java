package DalroTro;

// A query the script runtime runs for a caller: an operation, by name or as an object, and the script path it is called from.
public class OperationQuery {
  final ExecutionContext context;
  final String path;
  final String operationName;
  final Operation operation;

  public OperationQuery(ExecutionContext context, String path, String operationName) {
    this(context, path, operationName, null);
  }

  public OperationQuery(ExecutionContext context, String path, Operation operation) {
    this(context, path, null, operation);
  }

  /**
   * The public constructors set exactly one of operationName and operation; the other stays null.
   */
  private OperationQuery(ExecutionContext context, String path, String operationName, Operation operation) {
    this.context = context;
    this.path = path;
    this.operationName = operationName;
    this.operation = operation;
  }
}
