package DalroTro;

// The driver's checked error: a code (such as "rsb:call") and a message. The code also names it
// ProviderError in places; ConnectorException is the unchecked one of the script runtime.
public class ProviderException extends Exception {
  private final String code;

  public ProviderException(String code, String message) {
    super(message);
    // The code is kept apart from the message; getCode returns it unchanged, null included.
    this.code = code;
  }

  public ProviderException(String code, String message, Throwable cause) {
    super(message, cause);
    this.code = code;
  }

  public String getCode() {
    return code;
  }
}
