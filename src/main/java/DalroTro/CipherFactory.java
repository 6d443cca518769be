package DalroTro;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.RSAPublicKeySpec;
import javax.crypto.Cipher;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;

// Makes the content ciphers of CMS by name and wraps content keys for recipients, on javax.crypto.
class CipherFactory {

  /** "aes", "aes-gcm", "3des", "des", "rc2" or "rc4". */
  static ContentCipher getCipher(String name) throws CryptoFailure {
    // Names match exactly, with case, so "AES" is unknown.
    switch (name) {
      case "aes-gcm":
        return new GcmCipher();
      case "aes":
      case "3des":
      case "des":
      case "rc2":
      case "rc4":
        return new ContentCipher(name);
      default:
        throw new CryptoFailure("Unknown cipher \"" + name + "\".");
    }
  }

  /** The mode: 1 is GCM, 2 is CBC. */
  static void setMode(ContentCipher cipher, int mode) {
    // The mode is not checked, so any value is stored as given.
    cipher.mode = mode;
  }

  /**
   * Encrypts the content key to the recipient's RSA public key, with PKCS#1 v1.5 padding or with OAEP
   * (the digests by name, e.g. "sha1", "sha256"; the label as given). Key transport needs an RSA key.
   */
  static byte[] wrapKey(Object recipientKey, byte[] contentKey, boolean useOaep, byte[] label, String digestName, String mgfDigestName) throws CryptoFailure {
    if (!(recipientKey instanceof RsaKeyData)) {
      throw new CryptoFailure("Key transport needs an RSA public key.");
    }
    RsaKeyData rsa = (RsaKeyData) recipientKey;
    try {
      java.security.PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(
          new RSAPublicKeySpec(new BigInteger(1, rsa.modulus), new BigInteger(1, rsa.exponent)));
      Cipher cipher;
      if (useOaep) {
        cipher = Cipher.getInstance("RSA/ECB/OAEPPadding");
        // Both digests go through jdkDigestName, so "sha256" and "SHA-256" pick the same
        // algorithm.
        cipher.init(Cipher.ENCRYPT_MODE, publicKey, new OAEPParameterSpec(jdkDigestName(digestName), "MGF1",
            new MGF1ParameterSpec(jdkDigestName(mgfDigestName)), new PSource.PSpecified(label)));
      } else {
        cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
      }
      return cipher.doFinal(contentKey);
    } catch (java.security.GeneralSecurityException e) {
      throw new CryptoFailure("Cannot encrypt the content key: " + e.getMessage(), e);
    }
  }

  /** "sha256" or "SHA-256" as the JDK names it, "SHA-256". */
  private static String jdkDigestName(String name) {
    // Dashes are dropped, then one is put back after "SHA". "sha-256", "SHA256" and "sha256" all
    // give "SHA-256". A non-SHA name such as "md5" comes back only upper-cased, as "MD5".
    String upper = name.toUpperCase().replace("-", "");
    return upper.startsWith("SHA") ? "SHA-" + upper.substring(3) : upper;
  }
}
