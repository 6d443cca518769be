package DalroTro;

// CMS AuthEnvelopedData (RFC 5083): EnvelopedData's members, then [1] IMPLICIT authAttrs and the mac.
class AuthEnvelopedData extends EnvelopedData {
  Asn1Set authAttributes = new Asn1Set(0xA1, false);
  OctetString mac = new OctetString();

  @Override
  protected void encodeContent(Asn1Buffer out) {
    super.encodeContent(out);
    // authAttributes is built absent, so it writes nothing until setPresent(true).
    authAttributes.encode(out);
    mac.encode(out);
  }
}
