package DalroTro;

// RC2-CBC parameters (RFC 3370): SEQUENCE { rc2ParameterVersion INTEGER, iv OCTET STRING }.
class Rc2Params extends Asn1Object {
  Asn1Integer version = new Asn1Integer();
  OctetString iv = new OctetString();

  public Rc2Params() {
    // 0x30 is the DER tag of a SEQUENCE.
    this.tag = 0x30;
  }

  /** The version encodes the effective key bits (RFC 2268): 40, 64 and 128 bits by their codes, 256 and more as is. */
  public void setKeyBits(int keyBits) {
    // Any count but 40, 64 and 128 is stored unchanged: 256 stays 256, while 128 becomes 58.
    version.value = keyBits == 40 ? 160 : keyBits == 64 ? 120 : keyBits == 128 ? 58 : keyBits;
  }

  @Override
  protected void encodeContent(Asn1Buffer out) {
    // The SEQUENCE fixes the order: version, then iv.
    version.encode(out);
    iv.encode(out);
  }
}
