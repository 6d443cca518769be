package DalroTro;

// GCMParameters (RFC 5084): SEQUENCE { aes-nonce OCTET STRING, aes-ICVlen INTEGER } (the tag length in octets).
class GcmParams extends Asn1Object {
  OctetString nonce = new OctetString();
  Asn1Integer tagLength = new Asn1Integer();

  public GcmParams() {
    // 0x30 is the DER tag of a SEQUENCE.
    this.tag = 0x30;
  }

  @Override
  protected void encodeContent(Asn1Buffer out) {
    // Nonce first, then the length, in the SEQUENCE's order.
    nonce.encode(out);
    tagLength.encode(out);
  }
}
