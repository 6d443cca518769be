package DalroTro;

import java.security.PrivateKey;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;

// A certificate of the crypto parts with its private key where it signs (SigningCertificate is another name for it).
/**
 * A wrapper of the JDK's X509Certificate.
 */
class X509Cert {
  private final X509Certificate certificate;
  private final PrivateKey privateKey;

  public X509Cert(X509Certificate certificate) {
    this(certificate, null);
  }

  public X509Cert(X509Certificate certificate, PrivateKey privateKey) {
    this.certificate = certificate;
    this.privateKey = privateKey;
  }

  public X509Certificate getCertificate() {
    return certificate;
  }

  public PrivateKey getPrivateKey() {
    return privateKey;
  }

  public byte[] getEncoded() {
    try {
      return certificate.getEncoded();
    } catch (CertificateEncodingException e) {
      // The checked exception becomes a CryptoException, since the method declares none.
      throw new CryptoException(e, 10192, "Cannot encode the certificate.");
    }
  }

  /** The subject's distinguished name (RFC 2253). */
  public String getSubject() {
    return certificate.getSubjectX500Principal().getName();
  }

  /** The subject key identifier extension's value, or null when the certificate has none. */
  public byte[] getSubjectKeyId() {
    // This is the subject key identifier's OID. getExtensionValue returns a DER OCTET STRING
    // wrapping the extension's value, which is itself an OCTET STRING holding the identifier, so
    // two layers are decoded.
    byte[] extension = certificate.getExtensionValue("2.5.29.14");
    if (extension == null) {
      return null;
    }
    OctetString outer = new OctetString();
    outer.decode(extension, 0);
    OctetString keyId = new OctetString();
    keyId.decode(outer.contents, 0);
    return keyId.contents;
  }
}
