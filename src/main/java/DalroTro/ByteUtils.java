package DalroTro;

// The byte-array and text helpers of the crypto, archive and message parts.
public class ByteUtils {

  /** The bytes as text, one character a byte (ISO-8859-1), from offset for length bytes. */
  public static String bytesToString(byte[] bytes, int offset, int length) {
    // ISO-8859-1 maps each byte 0-255 to one char, so bytesToString followed by stringToBytes
    // gives back any bytes.
    return new String(bytes, offset, length, java.nio.charset.StandardCharsets.ISO_8859_1);
  }

  /** The text as bytes, one byte a character (ISO-8859-1). */
  public static byte[] stringToBytes(String text) {
    // Characters above U+00FF have no byte here and become '?'.
    return text.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
  }

  /**
   * The number written in the bytes as ASCII digits of the radix (a tar header field such as "0001750"):
   * leading spaces and zeros are skipped and the digits end at the first NUL, space or other byte.
   */
  public static long parseDigits(int radix, byte[] bytes) {
    long value = 0;
    int index = 0;
    // Only spaces are skipped; leading zeros add nothing. "0001750" in radix 8 gives 1000.
    while (index < bytes.length && bytes[index] == ' ') {
      index++;
    }
    for (; index < bytes.length; index++) {
      // The mask keeps bytes above 127 from turning into negative chars.
      int digit = Character.digit((char) (bytes[index] & 255), radix);
      if (digit < 0) {
        break;
      }
      // Overflow is not detected: more digits than a long holds wrap around.
      value = value * radix + digit;
    }
    return value;
  }

  /** The number in decimal. */
  public static String numberToString(long value) {
    return Long.toString(value);
  }

  /** A copy of the array, or null for null. */
  public static byte[] copy(byte[] bytes) {
    return bytes == null ? null : bytes.clone();
  }

  /** Whether the text is null or empty. */
  public static boolean isEmpty(String text) {
    return text == null || text.isEmpty();
  }

  /** The whole array as text, one character a byte (ISO-8859-1). */
  public static String bytesToString(byte[] bytes) {
    return bytesToString(bytes, 0, bytes.length);
  }

  /** The text as UTF-8 bytes. */
  public static byte[] toBytes(String text) {
    return text.getBytes(java.nio.charset.StandardCharsets.UTF_8);
  }

  /** The UTF-8 text in length bytes from offset. */
  public static String readString(byte[] bytes, int offset, int length) {
    return new String(bytes, offset, length, java.nio.charset.StandardCharsets.UTF_8);
  }

  /** Whether the two texts are equal without regard to case (two nulls are equal). */
  public static boolean sameText(String a, String b) {
    return a == null ? b == null : a.equalsIgnoreCase(b);
  }

  /** A copy of length bytes from offset. */
  public static byte[] copyRange(byte[] bytes, int offset, int length) {
    // If offset + length passes the end, the copy is padded with zeros; an offset past the end
    // throws.
    return java.util.Arrays.copyOfRange(bytes, offset, offset + length);
  }

  /** A copy of length bytes from offset (copyRange under the name the crypto parts use). */
  public static byte[] subarray(byte[] bytes, int offset, int length) {
    return copyRange(bytes, offset, length);
  }

  /** The bytes written in hexadecimal text, e.g. "0aff" gives {0x0a, 0xff}. */
  public static byte[] fromHex(String hex) {
    // Either case is accepted; odd-length or non-hex text throws IllegalArgumentException.
    return java.util.HexFormat.of().parseHex(hex);
  }

  /** The DER element of the tag whose contents are the bytes: tag, length, contents. */
  public static byte[] wrap(int tag, byte[] contents) {
    int length = contents.length;
    // Lengths under 128 use the one-byte short form; longer ones use 0x80 | count followed by
    // big-endian bytes. 300 bytes give 82 01 2C, for 304 in all.
    int lengthBytes = length < 0x80 ? 0 : length < 0x100 ? 1 : length < 0x10000 ? 2 : length < 0x1000000 ? 3 : 4;
    byte[] out = new byte[2 + lengthBytes + length];
    // Only the low 8 bits of tag are written, so only one-byte tags fit.
    out[0] = (byte) tag;
    out[1] = (byte) (lengthBytes == 0 ? length : 0x80 | lengthBytes);
    for (int i = 0; i < lengthBytes; i++) {
      out[2 + i] = (byte) (length >>> (8 * (lengthBytes - 1 - i)));
    }
    System.arraycopy(contents, 0, out, 2 + lengthBytes, length);
    return out;
  }

  /** The first index of the pattern in the bytes, or -1. */
  public static int indexOf(byte[] bytes, byte[] pattern) {
    outer:
    for (int i = 0; i + pattern.length <= bytes.length; i++) {
      for (int j = 0; j < pattern.length; j++) {
        if (bytes[i + j] != pattern[j]) {
          continue outer;
        }
      }
      return i;
    }
    return -1;
  }
}
