/*
 * Sets up AES-GCM encryptors. createEncryptor passes an empty additional data array, so its tag
 * covers only the ciphertext. The tag length defaults to 128 bits and is read when an encryptor is
 * created, so setTagBits must be called before that.
 */
package DalroTro;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

// AES in GCM mode (mode 1), the authenticated content cipher of CMS AuthEnvelopedData.
class GcmCipher extends ContentCipher {
  private int tagBits = 128;

  GcmCipher() {
    super("aes-gcm");
  }

  public void setTagBits(int tagBits) {
    this.tagBits = tagBits;
  }

  @Override
  public BlockCipher createEncryptor(byte[] key, byte[] iv) throws CryptoFailure {
    return createAuthenticatedEncryptor(key, iv, new byte[0]);
  }

  /** An encryptor whose tag also covers the additional authenticated data. */
  public GcmEncryptor createAuthenticatedEncryptor(byte[] key, byte[] iv, byte[] additionalData) throws CryptoFailure {
    if (mode != 1) {
      // Only mode 1 is accepted; any other mode throws before a JCE cipher is made.
      throw new CryptoFailure("Unsupported mode " + mode + " for " + name + ".");
    }
    try {
      Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
      cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(tagBits, iv));
      // The additional data is given at setup, before any data is encrypted, which is the order
      // GCM requires.
      cipher.updateAAD(additionalData);
      return new GcmEncryptor(cipher, tagBits);
    } catch (java.security.GeneralSecurityException e) {
      throw new CryptoFailure("Cannot set up AES-GCM: " + e.getMessage(), e);
    }
  }
}
