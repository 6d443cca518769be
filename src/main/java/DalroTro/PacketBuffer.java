/*
 * Holds a message's bytes in one of two ways: writes collect in out, and reads take bytes of data
 * in order from position, which only moves forward.
 */
package DalroTro;

import java.io.ByteArrayOutputStream;

// A message's bytes: written value by value, or read back in the same order (numbers big-endian).
class PacketBuffer {
  private final ByteArrayOutputStream out = new ByteArrayOutputStream();
  private final byte[] data;
  private int position;

  public PacketBuffer() {
    this.data = null;
  }

  public PacketBuffer(byte[] data) {
    this.data = data;
  }

  public void writeInt(int value) {
    // Writes the highest byte first; write keeps only the low 8 bits of each shifted value, so 258
    // gives 00 00 01 02.
    for (int shift = 24; shift >= 0; shift -= 8) {
      out.write(value >>> shift);
    }
  }

  public void writeBytes(byte[] bytes) {
    out.write(bytes, 0, bytes.length);
  }

  public int readInt() {
    byte[] bytes = readBytes(4);
    // Each byte is masked with 0xFF so that a byte such as 0x80 adds 128 instead of a
    // sign-extended -128.
    return (bytes[0] & 0xFF) << 24 | (bytes[1] & 0xFF) << 16 | (bytes[2] & 0xFF) << 8 | (bytes[3] & 0xFF);
  }

  public byte[] readBytes(int length) {
    // A negative length, or fewer than length bytes left, fails before position moves.
    if (length < 0 || data.length - position < length) {
      throw new CryptoException(10192, "Could not decode message.");
    }
    position += length;
    return ByteUtils.copyRange(data, position - length, length);
  }

  public byte[] toBytes() {
    return out.toByteArray();
  }
}
