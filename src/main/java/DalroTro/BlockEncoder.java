/*
 * Encrypting cipher stream in counter mode: the constructor sets up a KeystreamGenerator from the
 * key, IV, length, round count and flags, and each refill writes the next keystream block into the
 * base class's buffer.
 */
package DalroTro;

class BlockEncoder extends CipherStreamBase {

   BlockEncoder(byte[] key, byte[] iv, int initialCounter, int blockSize, long length, int numberOfRounds, int flags) throws CryptoFailure {
      super(iv, 64, 64, initialCounter, blockSize, 64);
      this.encoder = new KeystreamGenerator();
      this.encoder.init(key, iv, length, numberOfRounds, flags);
      this.initialized = true;
      this.encrypting = true;
      this.counterMode = true;
   }

   @Override
   protected void refill() throws Exception {
      this.encoder.generate(this.buffer);
   }

   private KeystreamGenerator encoder;
}
