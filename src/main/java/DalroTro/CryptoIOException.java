package DalroTro;

// An IOException with an error code, thrown where a stream of the crypto parts fails.
public class CryptoIOException extends java.io.IOException {
  /**
   * The code travels inside an IOException, so it passes through stream methods that declare only
   * IOException.
   */
  private final int errorCode;

  public CryptoIOException(int errorCode, String message) {
    super(message);
    this.errorCode = errorCode;
  }

  public int getErrorCode() {
    return errorCode;
  }
}
