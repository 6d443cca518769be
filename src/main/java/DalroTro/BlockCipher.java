package DalroTro;

import javax.crypto.Cipher;

// A cipher set up for one message (the encryptor that ContentCipher makes), on the JDK's Cipher.
/**
 * Subclasses that make their own keystream override update and doFinal.
 */
class BlockCipher {
  protected Cipher cipher;

  /**
   * This leaves cipher null; a subclass must set it or override every method that uses it,
   * getBlockSize included.
   */
  protected BlockCipher() {
  }

  BlockCipher(Cipher cipher) {
    this.cipher = cipher;
  }

  /** The block size in bytes; a stream cipher counts as blocks of one byte. */
  public int getBlockSize() {
    // Cipher.getBlockSize gives 0 for a stream cipher; the max turns that into 1.
    return Math.max(1, cipher.getBlockSize());
  }

  public int update(byte[] input, int offset, int length, byte[] output, int outputOffset) throws CryptoFailure {
    try {
      return cipher.update(input, offset, length, output, outputOffset);
    } catch (Exception e) {
      // Any failure, a too-short output buffer included, becomes a CryptoFailure that keeps the
      // cause.
      throw new CryptoFailure("Cipher update failed: " + e.getMessage(), e);
    }
  }

  public byte[] doFinal(byte[] input, int offset, int length) throws CryptoFailure {
    try {
      return cipher.doFinal(input, offset, length);
    } catch (Exception e) {
      throw new CryptoFailure("Cipher final block failed: " + e.getMessage(), e);
    }
  }
}
