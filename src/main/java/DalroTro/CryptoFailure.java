package DalroTro;

// The checked failure of a cipher, key or signature operation (the crypto parts turn it into CryptoException).
public class CryptoFailure extends Exception {
  public CryptoFailure(String message) {
    super(message);
  }

  /**
   * Keeps the underlying JCA error in the cause chain.
   */
  public CryptoFailure(String message, Throwable cause) {
    super(message, cause);
  }
}
