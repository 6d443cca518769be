package DalroTro;

// The base of the ASN.1 object model (Asn1Element is another name for it): tag, contents, DER encoding, decoding.
/**
 * Subclasses with members override encodeContent and decodeContent.
 */
class Asn1Object {
  /** The tag byte; -1 takes any tag when decoding. */
  protected int tag = -1;
  /** The contents octets (for constructed types, as last decoded). */
  byte[] contents = new byte[0];
  /** The whole element (tag, length, contents) as last decoded. */
  byte[] encoding;
  /** An absent element is not encoded; decoding marks an element absent when it is not there. */
  boolean present = true;

  public void setPresent(boolean present) {
    this.present = present;
  }

  public void encode(Asn1Buffer out) throws CryptoException {
    // An absent element writes nothing, not even its tag.
    if (!present) {
      return;
    }
    Asn1Buffer content = new Asn1Buffer();
    // Contents go into their own buffer first, so wrap can put the tag and length in front of
    // them.
    encodeContent(content);
    content.wrap(tag);
    out.append(content);
  }

  protected void encodeContent(Asn1Buffer out) {
    if (contents != null) {
      out.write(contents);
    }
  }

  public byte[] getEncoded() {
    Asn1Buffer out = new Asn1Buffer();
    encode(out);
    return out.toByteArray();
  }

  /**
   * Reads the element at offset and returns the offset after it. At the end of the data, or where
   * the tag differs from the one expected, the element is absent and the offset is returned as is.
   * decodeContent gets the contents octets alone, from offset 0.
   */
  public int decode(byte[] data, int offset) {
    if (offset >= data.length || (tag >= 0 && (data[offset] & 0xFF) != tag)) {
      present = false;
      return offset;
    }
    if (offset + 2 > data.length) {
      throw invalid(offset);
    }
    int length = data[offset + 1] & 0xFF;
    int start = offset + 2;
    // This is the long form with 1 to 4 length bytes, e.g. 82 01 00 gives 256. 0x80 (indefinite)
    // and longer forms are refused.
    if (length > 0x80 && length <= 0x84) {
      int lengthBytes = length & 0x7F;
      length = 0;
      for (int i = 0; i < lengthBytes && start < data.length; i++) {
        length = (length << 8) | (data[start++] & 0xFF);
      }
    } else if (length >= 0x80) {
      throw invalid(offset);
    }
    // A four-byte length with its top bit set overflows int to negative, which is refused here.
    if (length < 0 || start + length > data.length) {
      throw invalid(offset);
    }
    present = true;
    // With tag -1 the tag read is kept, so encoding again writes that same tag.
    tag = data[offset] & 0xFF;
    contents = ByteUtils.copyRange(data, start, length);
    encoding = ByteUtils.copyRange(data, offset, start + length - offset);
    decodeContent(contents, 0);
    return start + length;
  }

  /** Decodes the members from the contents octets; returns the offset reached. */
  protected int decodeContent(byte[] data, int offset) {
    return data.length;
  }

  /** Members after the declared ones are skipped, as extensions of the type. */
  protected int decodeRest(byte[] data, int offset) {
    return data.length;
  }

  private static CryptoException invalid(int offset) {
    return new CryptoException(10192, "Invalid ASN.1 encoding at offset " + offset + ".");
  }
}
