package DalroTro;

// The ASN.1 NULL.
class Asn1Null extends Asn1Object {
  public Asn1Null() {
    // Contents stay the inherited empty array, so NULL encodes with length zero.
    this.tag = 0x05;
  }
}
