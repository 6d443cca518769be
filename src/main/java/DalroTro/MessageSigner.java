/*
 * Builds the signed message in one call to sign(). The setters and addConfig fill the fields
 * first; sign() signs the content with java.security.Signature and nests the algorithm
 * identifiers, the issuer and serial, the certificate and the signature into the output, which
 * getOutput then returns as bytes or as MIME text. The signature covers the content bytes
 * themselves, because the SignerInfo carries no signed attributes. The output stays null until
 * sign() succeeds.
 */
package DalroTro;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.Provider;
import java.security.Signature;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

// Signs data as CMS SignedData (RFC 5652) with a certificate's private key (SHA-256 with RSA or ECDSA).
/**
 * The certificate goes with it, the data inside it unless detached. As MIME the output is base64 with
 * the S/MIME headers unless IncludeHeaders=false; IncludeInternalHeaders=true puts a MIME header on
 * the data that is signed.
 */
class MessageSigner {
  private final CmsLogger logger;
  private final Object context;
  /**
   * Settings are keyed by lower-cased name, so lookups ignore case, and a later setting of the
   * same name replaces the earlier one.
   */
  private final Map<String, String> config = new HashMap<>();
  private boolean useMime = true;
  private boolean detached = true;
  private X509Cert certificate;
  private byte[] input = new byte[0];
  private byte[] output;

  /** context: the java.security.Provider, or provider name, that signs; null for the JDK's choice. */
  public MessageSigner(CmsLogger logger, Object context) {
    this.logger = logger;
    this.context = context;
  }

  public void setUseMime(boolean useMime) {
    this.useMime = useMime;
  }

  /** A setting as "Name=Value". */
  public void addConfig(String setting) {
    // A setting with no '=' makes indexOf return -1, and substring then throws
    // StringIndexOutOfBoundsException.
    int equals = setting.indexOf('=');
    config.put(setting.substring(0, equals).trim().toLowerCase(), setting.substring(equals + 1).trim());
  }

  public void setCertificate(X509Cert certificate) {
    this.certificate = certificate;
  }

  public void setInput(byte[] input) {
    this.input = input;
  }

  public void setDetached(boolean detached) {
    this.detached = detached;
  }

  public byte[] getOutput() {
    return output;
  }

  public void sign() {
    if (certificate == null || certificate.getPrivateKey() == null) {
      throw new CryptoException(10203, "A signing certificate with its private key is required.");
    }
    // Any key algorithm other than RSA, such as EC, takes the ECDSA branch below.
    boolean rsa = certificate.getPrivateKey().getAlgorithm().equals("RSA");
    byte[] content = input;
    // This header is part of what is signed and, when the content is attached, of the embedded
    // content; it is added only in MIME mode.
    if (useMime && setting("IncludeInternalHeaders", false)) {
      content = concat(ByteUtils.toBytes("Content-Type: application/octet-stream\r\n\r\n"), input);
    }
    byte[] signature;
    try {
      String algorithm = rsa ? "SHA256withRSA" : "SHA256withECDSA";
      // A provider name the JDK does not know throws NoSuchProviderException, which is a
      // GeneralSecurityException, so it ends as error 10204.
      Signature signer = context instanceof Provider ? Signature.getInstance(algorithm, (Provider) context)
          : context instanceof String ? Signature.getInstance(algorithm, (String) context) : Signature.getInstance(algorithm);
      signer.initSign(certificate.getPrivateKey());
      signer.update(content);
      signature = signer.sign();
    } catch (java.security.GeneralSecurityException e) {
      throw new CryptoException(e, 10204, "Unable to sign data: " + e.getMessage());
    }
    byte[] digestAlgorithm = ByteUtils.wrap(0x30, concat(new ObjectId("2.16.840.1.101.3.4.2.1").getEncoded(), new Asn1Null().getEncoded()));
    byte[] signatureAlgorithm = ByteUtils.wrap(0x30, rsa
        ? concat(new ObjectId("1.2.840.113549.1.1.11").getEncoded(), new Asn1Null().getEncoded())
        : new ObjectId("1.2.840.10045.4.3.2").getEncoded());
    byte[] dataType = new ObjectId("1.2.840.113549.1.7.1").getEncoded();
    // Detached output carries only the content type; otherwise the signed content, including any
    // internal header, is embedded as well.
    byte[] encapsulated = ByteUtils.wrap(0x30, detached ? dataType : concat(dataType, ByteUtils.wrap(0xA0, ByteUtils.wrap(0x04, content))));
    byte[] issuerAndSerial = ByteUtils.wrap(0x30, concat(certificate.getCertificate().getIssuerX500Principal().getEncoded(),
        ByteUtils.wrap(0x02, certificate.getCertificate().getSerialNumber().toByteArray())));
    // The same version value serves both the SignerInfo and the SignedData.
    byte[] version = ByteUtils.wrap(0x02, BigInteger.ONE.toByteArray());
    byte[] signerInfo = ByteUtils.wrap(0x30, concat(version, issuerAndSerial, digestAlgorithm, signatureAlgorithm, ByteUtils.wrap(0x04, signature)));
    byte[] signedData = ByteUtils.wrap(0x30, concat(version, ByteUtils.wrap(0x31, digestAlgorithm), encapsulated,
        ByteUtils.wrap(0xA0, certificate.getEncoded()), ByteUtils.wrap(0x31, signerInfo)));
    output = ByteUtils.wrap(0x30, concat(new ObjectId("1.2.840.113549.1.7.2").getEncoded(), ByteUtils.wrap(0xA0, signedData)));
    if (useMime) {
      String headers = setting("IncludeHeaders", true) ? "Content-Type: application/pkcs7-mime; smime-type=signed-data; name=\"smime.p7m\"\r\n"
          + "Content-Transfer-Encoding: base64\r\nContent-Disposition: attachment; filename=\"smime.p7m\"\r\n\r\n" : "";
      // With IncludeHeaders=false only the bare base64 remains, which the MIME encoder breaks into
      // 76-character lines joined by CRLF, followed by a final CRLF.
      output = ByteUtils.toBytes(headers + Base64.getMimeEncoder().encodeToString(output) + "\r\n");
    }
    if (logger != null && logger.isEnabled(2)) {
      // The count is of the input, not of the signed content with any internal header.
      logger.log(2, "Signed " + input.length + " bytes with \"" + AlgorithmNames.displayName(certificate.getSubject()) + "\"", "SIGN");
    }
  }

  private boolean setting(String name, boolean defaultValue) {
    String value = config.get(name.toLowerCase());
    // Only a case-insensitive "true" is true, so "yes" or "1" give false, and an absent setting
    // gives the default.
    return value == null ? defaultValue : value.equalsIgnoreCase("true");
  }

  private static byte[] concat(byte[]... parts) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    for (byte[] part : parts) {
      out.write(part, 0, part.length);
    }
    return out.toByteArray();
  }
}
