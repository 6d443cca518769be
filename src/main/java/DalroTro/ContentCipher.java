package DalroTro;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.RC2ParameterSpec;
import javax.crypto.spec.SecretKeySpec;

// A content encryption algorithm of CMS ("aes", "3des", "des", "rc2", "rc4") in a mode, making encryptors.
/**
 * Mode 2 is CBC with PKCS#5 padding; RC4 is a stream cipher and has none.
 */
class ContentCipher {
  protected final String name;
  protected int mode;

  ContentCipher(String name) {
    this.name = name;
  }

  protected String jdkName() {
    switch (name) {
      case "aes":
        return "AES";
      case "3des":
        return "DESede";
      case "des":
        return "DES";
      case "rc2":
        return "RC2";
      default:
        // Any name other than the four above, "rc4" among them, maps to ARCFOUR.
        return "ARCFOUR";
    }
  }

  /**
   * Only RC4 may run without mode 2, and it takes no IV; every other cipher needs mode 2 (CBC).
   */
  public BlockCipher createEncryptor(byte[] key, byte[] iv) throws CryptoFailure {
    try {
      if (name.equals("rc4")) {
        Cipher cipher = Cipher.getInstance("ARCFOUR");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "ARCFOUR"));
        return new BlockCipher(cipher);
      }
      if (mode != 2) {
        throw new CryptoFailure("Unsupported mode " + mode + " for " + name + ".");
      }
      Cipher cipher = Cipher.getInstance(jdkName() + "/CBC/PKCS5Padding");
      // RC2's effective key bits are the full key length, e.g. a 16-byte key gives 128.
      cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, jdkName()),
          name.equals("rc2") ? new RC2ParameterSpec(key.length * 8, iv) : new IvParameterSpec(iv));
      return new BlockCipher(cipher);
    } catch (java.security.GeneralSecurityException e) {
      // Every JCA failure, such as a bad key or IV length, becomes CryptoFailure with its cause
      // kept.
      throw new CryptoFailure("Cannot set up " + name + ": " + e.getMessage(), e);
    }
  }
}
