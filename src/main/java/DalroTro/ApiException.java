package DalroTro;

// An error status from an HTTP API: the status and the message the API gave (its errors' codes and messages).
public class ApiException extends ProviderException {
  private final int statusCode;

  public ApiException(int statusCode, String message) {
    // The provider kind is always "http"; the status is kept apart in statusCode.
    super("http", message);
    this.statusCode = statusCode;
  }

  public int getStatusCode() {
    return statusCode;
  }
}
