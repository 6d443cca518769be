/*
 * Writes RSA OAEP parameters as an ASN.1 SEQUENCE: the constructor sets its tag, and encodeContent
 * writes the three algorithm identifiers in the order [0], [1], [2].
 */
package DalroTro;

// RSAES-OAEP-params (RFC 4055): SEQUENCE { [0] hashAlgorithm, [1] maskGenAlgorithm, [2] pSourceAlgorithm }.
/**
 * Each member is explicitly tagged.
 */
class RsaOaepParams extends Asn1Object {
  AlgorithmIdentifier hashAlgorithm = new AlgorithmIdentifier();
  AlgorithmIdentifier maskGenAlgorithm = new MaskGenParams();
  AlgorithmIdentifier pSourceAlgorithm = new AlgorithmIdentifier();

  public RsaOaepParams() {
    this.tag = 0x30;
  }

  @Override
  protected void encodeContent(Asn1Buffer out) {
    // Each identifier is wrapped in its own context tag (0xA0 to 0xA2).
    new Asn1Explicit(0xA0, hashAlgorithm).encode(out);
    new Asn1Explicit(0xA1, maskGenAlgorithm).encode(out);
    new Asn1Explicit(0xA2, pSourceAlgorithm).encode(out);
  }
}
