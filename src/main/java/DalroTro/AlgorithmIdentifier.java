package DalroTro;

// The X.509/CMS AlgorithmIdentifier: SEQUENCE { algorithm OBJECT IDENTIFIER, parameters ANY OPTIONAL }.
/**
 * The parameters start as NULL.
 */
class AlgorithmIdentifier extends Asn1Object {
  ObjectId oid = new ObjectId();
  Asn1Object parameters = new Asn1Null();

  public AlgorithmIdentifier() {
    this.tag = 0x30;
  }

  @Override
  protected void encodeContent(Asn1Buffer out) {
    oid.encode(out);
    if (parameters != null) {
      parameters.encode(out);
    }
  }

  /** Parameters that are an OBJECT IDENTIFIER (an EC curve) or NULL decode as those types. */
  @Override
  protected int decodeContent(byte[] data, int offset) {
    offset = oid.decode(data, offset);
    int next = offset < data.length ? data[offset] & 0xFF : -1;
    parameters = next == 0x06 ? new ObjectId() : next == 0x05 ? new Asn1Null() : new Asn1Value();
    return parameters.decode(data, offset);
  }
}
