/*
 * Tests CmsEncryptingStream, an InputStream that reads plain data and yields a CMS message
 * encrypted for the given certificates, by opening its output with Bouncy Castle's own CMS
 * classes. certificate makes a fresh key pair and a self-signed certificate that holds its private
 * key. encrypt drains the stream into a byte array, and decrypt finds one certificate's recipient
 * entry and opens the content. The tests cover several recipients, tampering, short lengths,
 * end-of-stream reads, log lines and the error codes for refused inputs, including those under the
 * static FIPS switch.
 */
package DalroTro;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Vector;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSAuthEnvelopedData;
import org.bouncycastle.cms.CMSEnvelopedData;
import org.bouncycastle.cms.RecipientInformation;
import org.bouncycastle.cms.RecipientInformationStore;
import org.bouncycastle.cms.jcajce.JceKeyTransAuthEnvelopedRecipient;
import org.bouncycastle.cms.jcajce.JceKeyTransEnvelopedRecipient;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipient;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientId;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.Test;

class CmsEncryptingStreamTest {
  /**
   * Object identifiers of AES-128 in CBC mode and AES-256 in GCM mode, passed as the content
   * cipher.
   */
  static final String AES128_CBC = "2.16.840.1.101.3.4.1.2", AES256_GCM = "2.16.840.1.101.3.4.1.46";

  /** A self-signed certificate with a subject key identifier, for a new key pair of the algorithm. */
  static X509Cert certificate(String algorithm, String name) throws Exception {
    KeyPairGenerator generator = KeyPairGenerator.getInstance(algorithm);
    // EC keys are 256 bits; RSA and DSA keys are 2048 bits.
    generator.initialize(algorithm.equals("EC") ? 256 : 2048);
    KeyPair pair = generator.generateKeyPair();
    X500Name subject = new X500Name("CN=" + name);
    // A seeded Random gives a repeatable serial, and validity starting a minute ago keeps small
    // clock differences from making the certificate not yet valid.
    JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(subject, new BigInteger(72, new java.util.Random(7)),
        new Date(System.currentTimeMillis() - 60000), new Date(System.currentTimeMillis() + 3600000), subject, pair.getPublic());
    // The subject key identifier lets a recipient be named by key id, which the useSid value 1
    // selects in the key-id test.
    builder.addExtension(Extension.subjectKeyIdentifier, false, new JcaX509ExtensionUtils().createSubjectKeyIdentifier(pair.getPublic()));
    // The signing algorithm follows the key type, because the certificate is signed with its own
    // key.
    String signature = algorithm.equals("EC") ? "SHA256withECDSA" : algorithm.equals("DSA") ? "SHA256withDSA" : "SHA256withRSA";
    X509Certificate cert = new JcaX509CertificateConverter().getCertificate(builder.build(new JcaContentSignerBuilder(signature).build(pair.getPrivate())));
    return new X509Cert(cert, pair.getPrivate());
  }

  static byte[] encrypt(byte[] data, String cipher, boolean oaep, String digest, int useSid, X509Cert... recipients) throws Exception {
    Vector<X509Cert> certs = new Vector<>(java.util.List.of(recipients));
    // GCM gets a 256-bit key length and every other cipher 128; the stream is closed once it has
    // been read to the end.
    try (InputStream in = new CmsEncryptingStream(new ByteArrayInputStream(data), "", certs, certs.size(), cipher, cipher.equals(AES256_GCM) ? 256 : 128, oaep, digest, null, null, useSid, null)) {
      return in.readAllBytes();
    }
  }

  static byte[] decrypt(byte[] message, boolean gcm, X509Cert recipient) throws Exception {
    // GCM output is parsed as AuthEnvelopedData and the rest as EnvelopedData, so the flag must
    // match the cipher used.
    RecipientInformationStore store = gcm ? new CMSAuthEnvelopedData(message).getRecipientInfos() : new CMSEnvelopedData(message).getRecipientInfos();
    // The recipient id is built from the certificate and carries its issuer, serial and subject
    // key identifier, so it finds the entry whichever form the stream wrote.
    RecipientInformation info = store.get(new JceKeyTransRecipientId(recipient.getCertificate()));
    JceKeyTransRecipient reader = gcm ? new JceKeyTransAuthEnvelopedRecipient(recipient.getPrivateKey()) : new JceKeyTransEnvelopedRecipient(recipient.getPrivateKey());
    // getContent unwraps the content key with the private key and decrypts; for GCM it also
    // verifies the tag and throws on a mismatch.
    return info.getContent(reader.setProvider(new org.bouncycastle.jce.provider.BouncyCastleProvider()));
  }

  @Test
  void encryptedStreamDecryptsWithAnIndependentCmsReader() throws Exception {
    X509Cert alice = certificate("RSA", "Alice"), bob = certificate("RSA", "Bob");
    byte[] data = new byte[70000];
    // The seeded Random makes the 70000 data bytes repeatable.
    new java.util.Random(1).nextBytes(data);
    // One recipient, PKCS#1 v1.5, AES-CBC, over more than one 64 KB chunk.
    assertArrayEquals(data, decrypt(encrypt(data, AES128_CBC, false, null, 0, alice), false, alice));
    // Two recipients, OAEP with SHA-256, AES-GCM: each decrypts and the tag verifies.
    byte[] both = encrypt(data, AES256_GCM, true, "sha256", 0, alice, bob);
    assertArrayEquals(data, decrypt(both, true, alice));
    assertArrayEquals(data, decrypt(both, true, bob));
    // A tampered ciphertext fails the GCM tag.
    both[both.length / 2] ^= 1;
    // The flip changed both in place, so this decrypts the altered message.
    assertThrows(Exception.class, () -> decrypt(both, true, bob));
  }

  @Test
  void recipientsByKeyIdAndEdgeLengths() throws Exception {
    X509Cert alice = certificate("RSA", "Alice");
    // Lengths around the 16-byte AES block: empty, one byte short, exactly one block and two
    // blocks, where CBC padding adds a whole block.
    for (int length : new int[] {0, 15, 16, 32}) {
      byte[] data = new byte[length];
      java.util.Arrays.fill(data, (byte) 'x');
      // Each length goes through OAEP with CBC and then PKCS#1 v1.5 with GCM, recipients named by
      // key id.
      assertArrayEquals(data, decrypt(encrypt(data, AES128_CBC, true, null, 1, alice), false, alice));
      assertArrayEquals(data, decrypt(encrypt(data, AES256_GCM, false, null, 1, alice), true, alice));
    }
    // 3DES has a fixed key size, whatever keyLength says.
    byte[] text = "three keys".getBytes(StandardCharsets.US_ASCII);
    assertArrayEquals(text, decrypt(encrypt(text, "1.2.840.113549.3.7", false, null, 0, alice), false, alice));
  }

  @Test
  void readGivesMinusOneAtTheEndOfTheStream() throws Exception {
    X509Cert alice = certificate("RSA", "Alice");
    Vector<X509Cert> certs = new Vector<>(java.util.List.of(alice));
    java.nio.file.Path log = java.nio.file.Files.createTempFile("cms", ".log");
    // CmsLogger writes to the temporary file at level 3; its contents are checked at the end.
    InputStream in = new CmsEncryptingStream(new ByteArrayInputStream(new byte[5]), "", certs, 1, AES128_CBC, 128, false, null, null, null, 0, new CmsLogger(log.toString(), 3));
    byte[] buffer = new byte[100000];
    int total = 0;
    // Reads until read returns 0 or -1; a 5-byte input gives a message much smaller than the
    // 100000-byte buffer.
    for (int n; (n = in.read(buffer, total, buffer.length - total)) > 0; ) {
      total += n;
    }
    // Once drained, read keeps returning -1, while a zero-length request returns 0, as InputStream
    // requires.
    assertEquals(-1, in.read(buffer, 0, 10));
    assertEquals(-1, in.read());
    assertEquals(0, in.read(buffer, 0, 0));
    assertArrayEquals(new byte[5], decrypt(java.util.Arrays.copyOf(buffer, total), false, alice));
    // The driver's log gets the encryption's lines, with their method as the category.
    String logged = java.nio.file.Files.readString(log);
    java.nio.file.Files.delete(log);
    // Each log line holds a category and a message separated by a tab.
    assertTrue(logged.contains("ENCRYPT\tEncrypting with certificate: \"Alice\""), logged);
    assertTrue(logged.contains("Content encryption AES-128-CBC") && logged.contains("INFO\tEncryption complete"), logged);
  }

  @Test
  void refusedCertificatesAndAlgorithms() throws Exception {
    X509Cert rsa = certificate("RSA", "Alice");
    Vector<X509Cert> nothing = new Vector<>();
    nothing.add(null);
    // A vector with a single null certificate and a count of 1 is refused with 10202 by the
    // constructor, before any input is read.
    assertEquals(10202, assertThrows(CryptoException.class, () -> new CmsEncryptingStream(null, "", nothing, 1, AES128_CBC, 128, false, null, null, null, 0, null)).getErrorCode());
    // A DSA certificate is refused with 10199.
    assertEquals(10199, assertThrows(CryptoException.class, () -> encrypt(new byte[1], AES128_CBC, false, null, 0, certificate("DSA", "D"))).getErrorCode());
    // Key transport needs RSA: an EC certificate cannot wrap the content key.
    assertEquals(10220, assertThrows(CryptoException.class, () -> encrypt(new byte[1], AES128_CBC, false, null, 0, certificate("EC", "E"))).getErrorCode());
    // An identifier that is not a recognized content cipher gives 10194.
    assertEquals(10194, assertThrows(CryptoException.class, () -> encrypt(new byte[1], "1.2.3.4", false, null, 0, rsa)).getErrorCode());
    Vector<X509Cert> certs = new Vector<>(java.util.List.of(rsa));
    // AES-128-CBC with a key length of 100 also gives 10194, raised by the constructor.
    assertEquals(10194, assertThrows(CryptoException.class, () -> new CmsEncryptingStream(null, "", certs, 1, AES128_CBC, 100, false, null, null, null, 0, null)).getErrorCode());
    // fipsMode is a static field, so it is reset in finally to keep later tests unaffected.
    CryptoSettings.fipsMode = true;
    try {
      // In FIPS mode the 3DES identifier is refused with 10194, while AES-256-GCM still encrypts.
      assertEquals(10194, assertThrows(CryptoException.class, () -> encrypt(new byte[1], "1.2.840.113549.3.7", false, null, 0, rsa)).getErrorCode());
      assertNotNull(encrypt(new byte[1], AES256_GCM, false, null, 0, rsa));
    } finally {
      CryptoSettings.fipsMode = false;
    }
  }
}
