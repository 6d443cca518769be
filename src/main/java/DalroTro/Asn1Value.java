package DalroTro;

// An ASN.1 element of any type (ANY), keeping the tag and contents octets it decodes.
/**
 * Decoding takes whatever element is there and encoding writes it back.
 */
class Asn1Value extends Asn1Object {
  /**
   * The tag stays -1, so decode takes the element under any tag.
   */
  public Asn1Value() {
  }

  public Asn1Value(int tag) {
    this.tag = tag;
  }
}
