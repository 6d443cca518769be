package DalroTro;

// The MGF1 mask generation function of RSAES-OAEP, an AlgorithmIdentifier with the hash as its parameters.
class MaskGenParams extends AlgorithmIdentifier {
  AlgorithmIdentifier hashAlgorithm = new AlgorithmIdentifier();

  public MaskGenParams() {
    // The MGF1 identifier; the hash's AlgorithmIdentifier follows it as the parameters.
    oid.value = "1.2.840.113549.1.1.8";
  }

  @Override
  protected void encodeContent(Asn1Buffer out) {
    oid.encode(out);
    hashAlgorithm.encode(out);
  }
}
