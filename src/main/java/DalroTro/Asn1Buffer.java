package DalroTro;

import java.io.ByteArrayOutputStream;

// The output of ASN.1 encoding: bytes with an optional split point where streamed content goes.
/**
 * Wrapping content that holds the split point uses the indefinite length form (BER), so the content
 * can be inserted there later; all other content gets a definite length (DER).
 */
class Asn1Buffer {
  private ByteArrayOutputStream bytes = new ByteArrayOutputStream();
  private int splitIndex = -1;

  public void write(byte[] data) {
    bytes.write(data, 0, data.length);
  }

  /** Appends another buffer's bytes, and its split point. */
  public void append(Asn1Buffer other) {
    if (other.splitIndex >= 0) {
      // The other split point moves by the bytes already here, e.g. 5 bytes here and a split at 3
      // there give 8.
      splitIndex = bytes.size() + other.splitIndex;
    }
    write(other.toByteArray());
  }

  /** Marks the current end as the place where streamed content goes. */
  public void markSplit() {
    splitIndex = bytes.size();
  }

  public int getSplitIndex() {
    return splitIndex;
  }

  /** Turns the bytes written so far into the contents of one element of the tag. */
  public void wrap(int tag) {
    byte[] content = bytes.toByteArray();
    bytes = new ByteArrayOutputStream();
    if (splitIndex < 0) {
      write(ByteUtils.wrap(tag, content));
    } else {
      // Indefinite length: the tag, then 0x80, the content, and two zero bytes as end-of-contents.
      write(new byte[] {(byte) tag, (byte) 0x80});
      write(content);
      write(new byte[2]);
      // The split moves past the two header bytes written in front of it.
      splitIndex += 2;
    }
  }

  public byte[] toByteArray() {
    return bytes.toByteArray();
  }
}
