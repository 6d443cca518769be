package DalroTro;

// An RSA subjectPublicKey: the BIT STRING whose bits are RSAPublicKey ::= SEQUENCE { modulus, publicExponent }.
class RsaPublicKey extends Asn1Object {
  Asn1Integer modulus = new Asn1Integer();
  Asn1Integer exponent = new Asn1Integer();

  public RsaPublicKey() {
    // 0x03 is the universal BIT STRING tag.
    this.tag = 0x03;
  }

  /** Skips the unused-bits octet, then reads the sequence. */
  @Override
  protected int decodeContent(byte[] data, int offset) {
    Asn1Value sequence = new Asn1Value(0x30);
    // offset + 1 skips the unused-bits octet that starts every BIT STRING's content.
    sequence.decode(data, offset + 1);
    // The modulus is read first; the offset it returns is where the exponent starts.
    exponent.decode(sequence.contents, modulus.decode(sequence.contents, 0));
    // The key is taken to fill the rest of the input.
    return data.length;
  }
}
