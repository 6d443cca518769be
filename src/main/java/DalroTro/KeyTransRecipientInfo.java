package DalroTro;

// A CMS KeyTransRecipientInfo: SEQUENCE { version, rid, keyEncryptionAlgorithm, encryptedKey }.
/**
 * The recipient is named by issuer and serial number at version 0 and by [0] subject key identifier at
 * version 2.
 */
class KeyTransRecipientInfo extends Asn1Object {
  // IssuerAndSerialNumber: SEQUENCE { issuer Name, serialNumber INTEGER }.
  static class IssuerAndSerial extends Asn1Object {
    Asn1Object issuer = new Asn1Value();
    Asn1Integer serialNumber = new Asn1Integer();

    IssuerAndSerial() {
      this.tag = 0x30;
    }

    @Override
    protected void encodeContent(Asn1Buffer out) {
      issuer.encode(out);
      serialNumber.encode(out);
    }
  }

  Asn1Integer version = new Asn1Integer();
  IssuerAndSerial issuerAndSerial = new IssuerAndSerial();
  OctetString subjectKeyId = new OctetString();
  AlgorithmIdentifier keyEncryptionAlgorithm = new AlgorithmIdentifier();
  OctetString encryptedKey = new OctetString();

  public KeyTransRecipientInfo() {
    this.tag = 0x30;
    // The [0] implicit tag replaces OCTET STRING's 0x04, so the subject key identifier is written
    // as a CHOICE alternative.
    subjectKeyId.tag = 0x80;
  }

  @Override
  protected void encodeContent(Asn1Buffer out) {
    version.encode(out);
    // Only version 2 names the recipient by subject key identifier; any other version writes
    // issuer and serial.
    if (version.value == 2) {
      subjectKeyId.encode(out);
    } else {
      issuerAndSerial.encode(out);
    }
    keyEncryptionAlgorithm.encode(out);
    encryptedKey.encode(out);
  }
}
