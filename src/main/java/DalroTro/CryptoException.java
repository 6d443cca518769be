package DalroTro;

// The errors of the crypto, archive and message parts: ConnectorException under the name those files use.
public class CryptoException extends ConnectorException {
  public CryptoException(Throwable cause, int errorCode, String message) {
    super(cause, errorCode, message);
  }

  public CryptoException(int errorCode, String message) {
    super(errorCode, message);
  }

  public CryptoException(String message) {
    super(message);
  }

  public CryptoException(Throwable cause) {
    // The cause-only form uses error code 0 and the cause's message.
    super(cause, 0, ConnectorException.messageOf(cause));
  }
}
