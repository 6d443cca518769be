package DalroTro;

// CMS ContentInfo: SEQUENCE { contentType OBJECT IDENTIFIER, content [0] EXPLICIT ANY }.
class ContentInfo extends Asn1Object {
  ObjectId contentType = new ObjectId();
  /**
   * 0xA0 is context tag [0], constructed; its content is null until set.
   */
  Asn1Explicit content = new Asn1Explicit(0xA0, null);

  public ContentInfo() {
    // 0x30 is the DER SEQUENCE tag.
    this.tag = 0x30;
  }

  @Override
  protected void encodeContent(Asn1Buffer out) {
    contentType.encode(out);
    content.encode(out);
  }

  /** The encoding, split where the streamed content goes. */
  public EncodedParts encodeSplit() {
    Asn1Buffer out = new Asn1Buffer();
    encode(out);
    return new EncodedParts(out.toByteArray(), out.getSplitIndex());
  }
}
