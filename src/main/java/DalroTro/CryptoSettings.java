package DalroTro;

// The process-wide settings of the crypto parts (FipsPolicy is another name for its FIPS rule).
/**
 * The OAEP label used when none is given, FIPS mode, and whether FIPS mode still allows 3DES.
 */
class CryptoSettings {
  static byte[] defaultOaepParams = new byte[0];
  /**
   * Static and mutable: a change applies to every later caller in the process.
   */
  static boolean fipsMode = false;
  static boolean tripleDesAllowedInFips = false;

  /**
   * Reads only the flag; fipsMode is not checked here.
   */
  static boolean allowsTripleDes() {
    return tripleDesAllowedInFips;
  }
}
