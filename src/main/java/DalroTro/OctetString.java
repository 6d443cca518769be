package DalroTro;

// The ASN.1 OCTET STRING; its value is the contents octets.
class OctetString extends Asn1Object {
  public OctetString() {
    this.tag = 0x04;
  }

  public OctetString(byte[] contents) {
    this();
    // The array is held as given, not copied.
    this.contents = contents;
  }
}
