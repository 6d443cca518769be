package DalroTro;

// The parts of an X.509 certificate that CMS needs, decoded from its DER encoding.
/**
 * Certificate ::= SEQUENCE { tbsCertificate, signatureAlgorithm, signature }.
 */
class CertificateInfo extends Asn1Object {
  // SubjectPublicKeyInfo: SEQUENCE { algorithm AlgorithmIdentifier, subjectPublicKey BIT STRING }; an
  // RSA key decodes as RsaPublicKey.
  static class PublicKeyInfo extends Asn1Object {
    AlgorithmIdentifier algorithm = new AlgorithmIdentifier();
    Asn1Object publicKey = new Asn1Value(0x03);

    PublicKeyInfo() {
      this.tag = 0x30;
    }

    @Override
    protected int decodeContent(byte[] data, int offset) {
      offset = algorithm.decode(data, offset);
      // Any OID under 1.2.840.113549.1.1 decodes the key as RsaPublicKey. Any other algorithm
      // keeps the raw BIT STRING.
      if (algorithm.oid.value.startsWith("1.2.840.113549.1.1.")) {
        publicKey = new RsaPublicKey();
      }
      return publicKey.decode(data, offset);
    }
  }

  // TBSCertificate: SEQUENCE { [0] version, serialNumber, signature, issuer, validity, subject,
  // subjectPublicKeyInfo, ... }.
  static class Tbs extends Asn1Object {
    Asn1Value version = new Asn1Value(0xA0);
    Asn1Integer serialNumber = new Asn1Integer();
    Asn1Value signature = new Asn1Value(0x30);
    Asn1Value issuer = new Asn1Value(0x30);
    Asn1Value validity = new Asn1Value(0x30);
    Asn1Value subject = new Asn1Value(0x30);
    PublicKeyInfo subjectPublicKeyInfo = new PublicKeyInfo();

    Tbs() {
      this.tag = 0x30;
    }

    @Override
    protected int decodeContent(byte[] data, int offset) {
      // Members decode in DER order, each starting at the offset the previous one returned. Fields
      // after subjectPublicKeyInfo go to decodeRest.
      for (Asn1Object member : new Asn1Object[] {version, serialNumber, signature, issuer, validity, subject, subjectPublicKeyInfo}) {
        offset = member.decode(data, offset);
      }
      return decodeRest(data, offset);
    }
  }

  Tbs tbs = new Tbs();

  public CertificateInfo() {
    this.tag = 0x30;
  }

  public void decode(byte[] encoded) {
    decode(encoded, 0);
    // If either part is absent, the bytes did not hold a certificate SEQUENCE with a key info.
    if (!present || !tbs.subjectPublicKeyInfo.present) {
      throw new CryptoException(10192, "The data is not an X.509 certificate.");
    }
  }

  @Override
  protected int decodeContent(byte[] data, int offset) {
    // Only tbsCertificate is parsed into fields. The signature algorithm and value go to
    // decodeRest.
    return decodeRest(data, tbs.decode(data, offset));
  }
}
