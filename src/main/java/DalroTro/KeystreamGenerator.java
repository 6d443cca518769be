package DalroTro;

// The ChaCha keystream function (D. J. Bernstein; RFC 8439 for the 96-bit nonce form).
/**
 * 64-byte blocks from a 256- or 128-bit key, a nonce and a block counter that starts at 0, with a
 * chosen number of rounds.
 */
class KeystreamGenerator {
  private final int[] state = new int[16];
  private final int[] working = new int[16];
  private int rounds;
  private boolean ietf;

  /**
   * key: 32 or 16 bytes; iv: 12 bytes (32-bit counter, RFC 8439) or 8 bytes (64-bit counter); length:
   * the keystream bytes that will be asked for, which a 32-bit counter must cover; rounds: even, e.g.
   * 20, 12 or 8. No flags are defined for ChaCha.
   */
  public void init(byte[] key, byte[] iv, long length, int rounds, int flags) throws CryptoFailure {
    if (key.length != 32 && key.length != 16) {
      throw new CryptoFailure("ChaCha needs a 16- or 32-byte key.");
    }
    if (iv.length != 12 && iv.length != 8) {
      throw new CryptoFailure("ChaCha needs an 8- or 12-byte nonce.");
    }
    if (rounds <= 0 || rounds % 2 != 0) {
      throw new CryptoFailure("ChaCha needs an even number of rounds.");
    }
    ietf = iv.length == 12;
    // A 32-bit counter covers 2^32 blocks of 64 bytes, 274877906944 bytes, before it wraps and the
    // keystream repeats.
    if (ietf && length > (1L << 32) * 64) {
      throw new CryptoFailure("Over 256 GB of keystream for one nonce.");
    }
    this.rounds = rounds;
    // The key size picks the constant, so a 16- and a 32-byte key never give the same first row.
    byte[] constant = ByteUtils.stringToBytes(key.length == 32 ? "expand 32-byte k" : "expand 16-byte k");
    for (int i = 0; i < 4; i++) {
      state[i] = littleEndian(constant, 4 * i);
      state[4 + i] = littleEndian(key, 4 * i);
      // A 16-byte key fills both key rows with the same 16 bytes.
      state[8 + i] = littleEndian(key, key.length == 32 ? 16 + 4 * i : 4 * i);
    }
    state[12] = 0;
    // With a 12-byte nonce, word 13 holds the nonce's first word; with 8 bytes, it is the
    // counter's high half and starts at 0.
    state[13] = ietf ? littleEndian(iv, 0) : 0;
    // The last 8 nonce bytes always fill words 14 and 15.
    state[14] = littleEndian(iv, iv.length - 8);
    state[15] = littleEndian(iv, iv.length - 4);
  }

  /** Fills the buffer (whole 64-byte blocks) with the next keystream blocks. */
  public void generate(byte[] buffer) {
    // A trailing part shorter than 64 bytes is left untouched.
    for (int block = 0; block + 64 <= buffer.length; block += 64) {
      System.arraycopy(state, 0, working, 0, 16);
      // Each pass is a column round and a diagonal round, so 20 rounds take 10 passes.
      for (int i = 0; i < rounds; i += 2) {
        quarterRound(0, 4, 8, 12);
        quarterRound(1, 5, 9, 13);
        quarterRound(2, 6, 10, 14);
        quarterRound(3, 7, 11, 15);
        quarterRound(0, 5, 10, 15);
        quarterRound(1, 6, 11, 12);
        quarterRound(2, 7, 8, 13);
        quarterRound(3, 4, 9, 14);
      }
      // The input state is added back before each word is written little-endian.
      for (int i = 0; i < 16; i++) {
        int word = working[i] + state[i];
        for (int b = 0; b < 4; b++) {
          buffer[block + 4 * i + b] = (byte) (word >>> (8 * b));
        }
      }
      // The 8-byte nonce form carries into word 13; the 12-byte form lets word 12 wrap to 0 with
      // no carry.
      if (++state[12] == 0 && !ietf) {
        state[13]++;
      }
    }
  }

  private void quarterRound(int a, int b, int c, int d) {
    int[] x = working;
    x[a] += x[b]; x[d] = Integer.rotateLeft(x[d] ^ x[a], 16);
    x[c] += x[d]; x[b] = Integer.rotateLeft(x[b] ^ x[c], 12);
    x[a] += x[b]; x[d] = Integer.rotateLeft(x[d] ^ x[a], 8);
    x[c] += x[d]; x[b] = Integer.rotateLeft(x[b] ^ x[c], 7);
  }

  private static int littleEndian(byte[] bytes, int offset) {
    return (bytes[offset] & 0xFF) | (bytes[offset + 1] & 0xFF) << 8 | (bytes[offset + 2] & 0xFF) << 16 | (bytes[offset + 3] & 0xFF) << 24;
  }
}
