package DalroTro;

// Algorithm and object identifier names of the CMS code (OidNames and DigestOids are other names for its lookups).
/**
 * Also the key type of a certificate and display names of subjects.
 */
class AlgorithmNames {
  private static final String[][] NAMES = {
    {"1.3.14.3.2.26", "sha1"}, {"2.16.840.1.101.3.4.2.4", "sha224"}, {"2.16.840.1.101.3.4.2.1", "sha256"},
    {"2.16.840.1.101.3.4.2.2", "sha384"}, {"2.16.840.1.101.3.4.2.3", "sha512"}, {"1.2.840.113549.2.5", "md5"},
    {"1.2.840.113549.3.7", "3DES"}, {"1.3.14.3.2.7", "DES"}, {"1.2.840.113549.3.2", "RC2"}, {"1.2.840.113549.3.4", "RC4"},
    {"2.16.840.1.101.3.4.1.2", "AES-128-CBC"}, {"2.16.840.1.101.3.4.1.22", "AES-192-CBC"}, {"2.16.840.1.101.3.4.1.42", "AES-256-CBC"},
    {"2.16.840.1.101.3.4.1.6", "AES-128-GCM"}, {"2.16.840.1.101.3.4.1.26", "AES-192-GCM"}, {"2.16.840.1.101.3.4.1.46", "AES-256-GCM"},
    {"1.2.840.113549.1.1.1", "RSA"}, {"1.2.840.10045.2.1", "ECC"}, {"1.2.840.10040.4.1", "DSA"},
  };

  /** The name of the identifier, or the identifier itself when it has none here. */
  static String nameOf(String oid) {
    for (String[] entry : NAMES) {
      if (entry[0].equals(oid)) {
        return entry[1];
      }
    }
    return oid;
  }

  /** The identifier of a digest by name, without regard to case or hyphens ("SHA-256", "sha256"). */
  static String forName(String name) {
    for (String[] entry : NAMES) {
      if (entry[1].equalsIgnoreCase(name.replace("-", ""))) {
        return entry[0];
      }
    }
    throw new CryptoException(10194, "Unsupported hash algorithm \"" + name + "\".");
  }

  /** "RSA", "ECC" or "DSA" for the key's algorithm ("RSA" for the RSA family). */
  static String keyType(CertificateInfo.PublicKeyInfo keyInfo) {
    String oid = keyInfo.algorithm.oid.value;
    return oid.startsWith("1.2.840.113549.1.1.") ? "RSA" : nameOf(oid);
  }

  /** The common name of a distinguished name, or the whole name when it has none. */
  static String displayName(String subject) {
    for (String part : subject.split(",")) {
      if (part.trim().toUpperCase().startsWith("CN=")) {
        return part.trim().substring(3);
      }
    }
    return subject;
  }
}
