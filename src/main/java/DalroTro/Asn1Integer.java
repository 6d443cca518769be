package DalroTro;

import java.math.BigInteger;

// The ASN.1 INTEGER, small in value or big in magnitude.
/**
 * When magnitude (big-endian, unsigned) is set it is encoded instead of value, for numbers such as
 * certificate serial numbers.
 */
class Asn1Integer extends Asn1Object {
  long value;
  byte[] magnitude;

  public Asn1Integer() {
    this.tag = 0x02;
  }

  @Override
  protected void encodeContent(Asn1Buffer out) {
    // BigInteger gives two's-complement bytes, so a leading zero is kept when the top bit is set,
    // e.g. 0x80 encodes as 00 80.
    out.write((magnitude != null ? new BigInteger(1, magnitude) : BigInteger.valueOf(value)).toByteArray());
  }

  @Override
  protected int decodeContent(byte[] data, int offset) {
    value = data.length == 0 ? 0 : new BigInteger(data).longValue();
    return data.length;
  }
}
