package DalroTro;

import java.security.Key;

// The key material an Encryptor works with: a secret key, or a certificate with its private key.
class Credentials {
  final Key key;
  final X509Cert certificate;

  /**
   * Both fields are fixed once constructed.
   */
  Credentials(Key key, X509Cert certificate) {
    this.key = key;
    this.certificate = certificate;
  }
}
