/*
 * Contract for a credential-based cryptographic service: credentials are set or reset first, then
 * byte arrays can be encrypted, decrypted, signed and verified, each failure surfacing as
 * CryptoFailure.
 */
package DalroTro;

public interface Encryptor {
    void setCredentials(Credentials credentials) throws CryptoFailure;

    void reset();

    Credentials getCredentials();

    byte[] encrypt(byte[] data, boolean encoded, byte[] iv, String algorithm, String mode) throws CryptoFailure;

    byte[] decrypt(byte[] data, boolean encoded, byte[] iv, String algorithm, String mode) throws CryptoFailure;

    byte[] sign(byte[] data, String hashAlgorithm, boolean encoded, String format, int options, boolean detached) throws CryptoFailure;

    boolean verify(byte[] data, byte[] signature, String hashAlgorithm, boolean encoded, String format, int options, boolean detached) throws CryptoFailure;
}
