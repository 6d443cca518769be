package DalroTro;

import java.io.IOException;
import java.io.InputStream;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.SecretKey;

// Reads the body of a protected file written by ProtectedOutputStream: its IV, then the data decrypted.
class ProtectedInputStream extends CipherInputStream {

   ProtectedInputStream(InputStream stream, SecretKey key) {
      // The IV is read from the stream before the superclass wraps it, so decryption starts at the
      // first data byte.
      super(stream, ProtectedOutputStream.cipher(Cipher.DECRYPT_MODE, key, readIv(stream)));
   }

   private static byte[] readIv(InputStream stream) {
      try {
         // readNBytes gives fewer than 16 bytes only at end of stream, so a short array means the
         // file ends inside the IV.
         byte[] iv = stream.readNBytes(16);
         if (iv.length < 16) {
            throw new CryptoException("The protected file is too short.");
         }
         return iv;
      } catch (IOException e) {
         throw new CryptoException(e);
      }
   }
}
