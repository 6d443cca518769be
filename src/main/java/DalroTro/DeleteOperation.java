package DalroTro;

// The DELETE of a row of an API table: one DELETE request to the url of the row that the WHERE's keys name.
public class DeleteOperation extends AbstractApiCall {

  @Override
  public void execute(ProviderConnection connection, BaseCursorStatement statement, ExecutionContext executionContext) throws ProviderException {
    initialize(connection, statement, executionContext);
    // The DELETE carries no body: the content is null, with JSON as its content type.
    invokeWithParams(getHttpMethod(), "application/json", null);
    // Writes 1 as the result only once the request has returned without throwing.
    ResultWriter.write(config, 1);
  }

  @Override
  public String getHttpMethod() {
    return "DELETE";
  }
}
