package DalroTro;

// An RSA public key as its modulus and public exponent (big-endian bytes), for key transport.
class RsaKeyData {
  /**
   * Plain fields with no checks; both stay null until set.
   */
  byte[] modulus;
  byte[] exponent;
}
