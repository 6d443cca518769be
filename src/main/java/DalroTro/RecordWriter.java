package DalroTro;

import java.io.ByteArrayOutputStream;

// Builds a fixed-width record of the file transfer: text fields, numbers, raw bytes.
/**
 * Text is padded with spaces, numbers with leading zeros. A strict writer refuses a value longer than
 * its field; otherwise the value is cut to the field.
 */
class RecordWriter {
  private final ByteArrayOutputStream out = new ByteArrayOutputStream();
  private final boolean strict;

  public RecordWriter(boolean strict) {
    this.strict = strict;
  }

  public void writeText(String text) {
    writeBytes(ByteUtils.toBytes(text));
  }

  public void writeField(String value, int width, String fieldName) {
    // A null value writes a field of spaces.
    byte[] bytes = ByteUtils.toBytes(value == null ? "" : value);
    // Lengths are counted in bytes, not characters; a non-strict writer cuts the excess without
    // notice.
    if (bytes.length > width && strict) {
      throw new CryptoException(10193, fieldName + " is longer than " + width + " bytes.");
    }
    // For example "AB" at width 5 gives "AB" followed by three spaces.
    byte[] field = new byte[width];
    java.util.Arrays.fill(field, (byte) ' ');
    System.arraycopy(bytes, 0, field, 0, Math.min(width, bytes.length));
    writeBytes(field);
  }

  /** A number does not fit its width: it is refused whether strict or not. */
  public void writeNumber(int value, int width, String fieldName) {
    String digits = String.valueOf(value);
    // Negatives are refused outright, and too many digits are refused even by a non-strict writer.
    if (value < 0 || digits.length() > width) {
      throw new CryptoException(10193, fieldName + " " + value + " does not fit in " + width + " digits.");
    }
    // For example 42 at width 5 gives "00042".
    writeText("0".repeat(width - digits.length()) + digits);
  }

  public void writeByte(int value) {
    // Only the low eight bits of value are written.
    out.write(value);
  }

  public void writeBytes(byte[] bytes) {
    out.write(bytes, 0, bytes.length);
  }

  public byte[] toByteArray() {
    return out.toByteArray();
  }

  /** The two-byte length, high byte first. */
  public static int readLength(byte high, byte low) {
    // The masks keep a negative byte from sign-extending: 0x01 and 0x2C give 300.
    return (high & 0xFF) << 8 | (low & 0xFF);
  }
}
