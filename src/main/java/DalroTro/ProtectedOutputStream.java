/*
 * Starts a protected file by writing a new random 16-byte IV to the stream, then sends each later
 * write through AES in counter mode with that IV; ProtectedInputStream builds its decrypting
 * cipher with the same cipher method.
 */
package DalroTro;

import java.io.IOException;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

// Writes the body of a protected file: a random 16-byte IV, then the data encrypted with AES in counter mode.
class ProtectedOutputStream extends CipherOutputStream {
   private static final SecureRandom RANDOM = new SecureRandom();

   ProtectedOutputStream(OutputStream stream, SecretKey key) {
      // writeIv runs before the superclass constructor gets its cipher, so the IV comes before all
      // encrypted bytes.
      super(stream, cipher(Cipher.ENCRYPT_MODE, key, writeIv(stream)));
   }

   private static byte[] writeIv(OutputStream stream) {
      byte[] iv = new byte[16];
      // Each file gets a new IV, because counter mode with the same key and IV repeats its
      // keystream.
      RANDOM.nextBytes(iv);
      try {
         stream.write(iv);
      } catch (IOException e) {
         throw new CryptoException(e);
      }
      return iv;
   }

   static Cipher cipher(int mode, SecretKey key, byte[] iv) {
      try {
         // Without padding, the encrypted data is as long as the plain data; a bad key or IV
         // becomes a CryptoException.
         Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
         cipher.init(mode, key, new IvParameterSpec(iv));
         return cipher;
      } catch (GeneralSecurityException | IllegalArgumentException e) {
         throw new CryptoException(e);
      }
   }
}
