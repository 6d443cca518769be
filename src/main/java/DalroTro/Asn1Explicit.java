package DalroTro;

// An explicitly tagged ASN.1 element ([n] EXPLICIT): the tag wraps the whole encoding of value.
class Asn1Explicit extends Asn1Object {
  Asn1Object value;

  public Asn1Explicit(int tag, Asn1Object value) {
    this.tag = tag;
    this.value = value;
  }

  @Override
  protected void encodeContent(Asn1Buffer out) {
    // The whole element of value, with its own tag and length, becomes this element's contents.
    value.encode(out);
  }

  @Override
  protected int decodeContent(byte[] data, int offset) {
    return value.decode(data, offset);
  }
}
