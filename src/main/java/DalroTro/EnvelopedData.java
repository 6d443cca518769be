package DalroTro;

// CMS EnvelopedData (RFC 5652): SEQUENCE { version, recipientInfos SET, encryptedContentInfo }.
/**
 * The encrypted content itself is streamed: its place in the encoding is the buffer's split point.
 */
class EnvelopedData extends Asn1Object {
  // EncryptedContentInfo: SEQUENCE { contentType, contentEncryptionAlgorithm, [0] IMPLICIT encryptedContent }.
  static class EncryptedContentInfo extends Asn1Object {
    ObjectId contentType = new ObjectId();
    AlgorithmIdentifier contentEncryptionAlgorithm = new AlgorithmIdentifier();

    EncryptedContentInfo() {
      // 0x30 is the SEQUENCE tag.
      this.tag = 0x30;
    }

    /** The [0] constructed OCTET STRING of indefinite length whose chunks are streamed at the split point. */
    @Override
    protected void encodeContent(Asn1Buffer out) {
      contentType.encode(out);
      contentEncryptionAlgorithm.encode(out);
      Asn1Buffer content = new Asn1Buffer();
      // The split is marked before any content bytes are written; wrap then puts the 0xA0 tag
      // ([0], constructed) around it.
      content.markSplit();
      content.wrap(0xA0);
      out.append(content);
    }
  }

  Asn1Integer version = new Asn1Integer();
  Asn1Set recipientInfos = new Asn1Set();
  EncryptedContentInfo encryptedContentInfo = new EncryptedContentInfo();

  public EnvelopedData() {
    this.tag = 0x30;
  }

  @Override
  protected void encodeContent(Asn1Buffer out) {
    // The order is that of the SEQUENCE; changing it changes the encoding readers expect.
    version.encode(out);
    recipientInfos.encode(out);
    encryptedContentInfo.encode(out);
  }
}
