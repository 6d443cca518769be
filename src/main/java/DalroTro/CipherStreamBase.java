package DalroTro;

// The base of the keystream ciphers (BlockEncoder): a BlockCipher that XORs data with the keystream.
/**
 * The subclass's refill() writes the keystream into buffer, a whole buffer at a time. Encrypting and
 * decrypting are the same operation.
 */
abstract class CipherStreamBase extends BlockCipher {
  protected final byte[] iv;
  protected byte[] buffer;
  protected boolean initialized;
  protected boolean encrypting;
  /** In counter mode the keystream starts at block initialCounter, counterStep bytes a block. */
  protected boolean counterMode;
  private final int counterStep;
  private final int initialCounter;
  private final int blockSize;
  private boolean started;
  private long toSkip;
  private int position;

  /**
   * iv: the nonce; bufferSize: the keystream bytes each refill makes; counterStep: the keystream bytes
   * one counter value gives; blockSize: what getBlockSize reports; keystreamBlockSize: the block of the
   * keystream function, of which the buffer holds whole ones.
   */
  protected CipherStreamBase(byte[] iv, int bufferSize, int counterStep, int initialCounter, int blockSize, int keystreamBlockSize) {
    this.iv = iv;
    // The buffer is rounded down to whole keystream blocks. A size of 100 with 64-byte blocks
    // gives 64.
    this.buffer = new byte[bufferSize - bufferSize % keystreamBlockSize];
    this.counterStep = counterStep;
    this.initialCounter = initialCounter;
    this.blockSize = blockSize;
    // The buffer starts as fully used, so the first byte triggers a refill.
    this.position = buffer.length;
  }

  /** Writes the next buffer of keystream. */
  protected abstract void refill() throws Exception;

  @Override
  public int getBlockSize() {
    return blockSize;
  }

  @Override
  public int update(byte[] input, int offset, int length, byte[] output, int outputOffset) throws CryptoFailure {
    if (!initialized) {
      throw new CryptoFailure("The cipher is not initialized.");
    }
    try {
      if (!started) {
        started = true;
        // In counter mode, keystream before the start counter is made and thrown away.
        // initialCounter 1 with counterStep 64 skips the first 64 bytes. This is set once per
        // cipher.
        toSkip = counterMode ? (long) initialCounter * counterStep : 0;
      }
      for (int i = 0; i < length; i++) {
        // This loops because a skip may span several buffers. It ends only when position points at
        // an unused keystream byte.
        while (position == buffer.length || toSkip > 0) {
          if (position == buffer.length) {
            refill();
            position = 0;
          }
          int skipped = (int) Math.min(toSkip, buffer.length - position);
          position += skipped;
          toSkip -= skipped;
        }
        output[outputOffset + i] = (byte) (input[offset + i] ^ buffer[position++]);
      }
      return length;
    } catch (CryptoFailure e) {
      // The exception is rethrown as is so its message is not wrapped twice.
      throw e;
    } catch (Exception e) {
      throw new CryptoFailure("The keystream failed: " + e.getMessage(), e);
    }
  }

  @Override
  public byte[] doFinal(byte[] input, int offset, int length) throws CryptoFailure {
    // There is no padding, so the output is always as long as the input.
    byte[] output = new byte[length];
    update(input, offset, length, output, 0);
    return output;
  }
}
