package DalroTro;

import javax.crypto.Cipher;

// An AES-GCM encryptor whose doFinal gives the ciphertext without the tag, and getTag the tag (the CMS mac).
class GcmEncryptor extends BlockCipher {
  private final int tagBytes;
  private byte[] tag;

  GcmEncryptor(Cipher cipher, int tagBits) {
    super(cipher);
    // For example, 128 bits gives 16 bytes.
    this.tagBytes = tagBits / 8;
  }

  @Override
  public byte[] doFinal(byte[] input, int offset, int length) throws CryptoFailure {
    byte[] output = super.doFinal(input, offset, length);
    // Java's GCM appends the tag to the ciphertext. For example, 100 input bytes give 116 output
    // bytes: 100 of ciphertext and a 16-byte tag.
    tag = ByteUtils.copyRange(output, output.length - tagBytes, tagBytes);
    return ByteUtils.copyRange(output, 0, output.length - tagBytes);
  }

  /** The tag, once doFinal has run. */
  public byte[] getTag() {
    // Null until doFinal has run.
    return tag;
  }
}
