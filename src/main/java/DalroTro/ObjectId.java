/*
 * Converts an OBJECT IDENTIFIER (tag 0x06) between its dotted text and its contents bytes, where
 * each number is written in 7-bit groups.
 */
package DalroTro;

import java.io.ByteArrayOutputStream;

// The ASN.1 OBJECT IDENTIFIER; value is its dotted form, e.g. "1.2.840.113549.1.7.1".
class ObjectId extends Asn1Object {
  String value = "";

  public ObjectId() {
    this.tag = 0x06;
  }

  public ObjectId(String value) {
    this();
    this.value = value;
  }

  @Override
  protected void encodeContent(Asn1Buffer out) {
    String[] parts = value.split("\\.");
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    for (int i = 1; i < parts.length; i++) {
      // The first two arcs share one number, 40 times the first plus the second, so "1.2.840"
      // writes 42 and then 840.
      long arc = Long.parseLong(parts[i]) + (i == 1 ? 40 * Long.parseLong(parts[0]) : 0);
      int groups = 1;
      // Counts the 7-bit groups needed: 840 needs two, since 840 >>> 7 is 6 and 840 >>> 14 is 0.
      while ((arc >>> (7 * groups)) != 0) {
        groups++;
      }
      // Writes the groups from the highest and sets 0x80 on every group but the last, so 840 gives
      // 0x86 0x48.
      for (int g = groups - 1; g >= 0; g--) {
        bytes.write((int) ((arc >>> (7 * g)) & 0x7F) | (g > 0 ? 0x80 : 0));
      }
    }
    out.write(bytes.toByteArray());
  }

  @Override
  protected int decodeContent(byte[] data, int offset) {
    StringBuilder text = new StringBuilder();
    long arc = 0;
    // Reads every byte from offset to the end of data, which is why data.length is returned.
    for (int i = offset; i < data.length; i++) {
      arc = (arc << 7) | (data[i] & 0x7F);
      if ((data[i] & 0x80) == 0) {
        if (text.length() == 0) {
          // The first number splits back into two arcs, and a number of 80 or more keeps a first
          // arc of 2, so 88 gives "2.8".
          int first = (int) Math.min(arc / 40, 2);
          text.append(first).append('.').append(arc - 40L * first);
        } else {
          text.append('.').append(arc);
        }
        arc = 0;
      }
    }
    value = text.toString();
    return data.length;
  }
}
