package DalroTro;

import javax.crypto.SecretKey;

// Whether protected files are allowed, and the AES keys they are encrypted with: primaryCodec for
// protection level 0, secondaryCodec for level 1 (level 2 is a plain file).
public class FileProtectionSettings {
  public boolean enabled;
  public SecretKey primaryCodec;
  public SecretKey secondaryCodec;

  /**
   * The fields are public and mutable; a null key is not rejected here.
   */
  public FileProtectionSettings(boolean enabled, SecretKey primaryCodec, SecretKey secondaryCodec) {
    this.enabled = enabled;
    this.primaryCodec = primaryCodec;
    this.secondaryCodec = secondaryCodec;
  }
}
