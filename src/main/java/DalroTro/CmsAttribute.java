package DalroTro;

// A CMS attribute: SEQUENCE { attrType OBJECT IDENTIFIER, attrValues SET OF ANY }.
class CmsAttribute extends Asn1Object {
  ObjectId type = new ObjectId();
  Asn1Set values = new Asn1Set();

  public CmsAttribute() {
    this.tag = 0x30;
  }

  @Override
  protected void encodeContent(Asn1Buffer out) {
    // The type goes before the values, the order the SEQUENCE defines.
    type.encode(out);
    values.encode(out);
  }
}
