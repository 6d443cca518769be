/*
 * Checks BlockEncoder, a ChaCha stream cipher, against published keystream and ciphertext vectors
 * and against its constructor limits. Each case builds an encoder from a key, a nonce, an initial
 * block counter, an argument these tests keep at 1, the planned message length, a round count and
 * a last argument kept at 0. It then pushes bytes through update or doFinal and compares the
 * output with a hex string.
 */
package DalroTro;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.util.HexFormat;
import org.junit.jupiter.api.Test;

class BlockEncoderTest {
  /**
   * Parses a hex string into bytes with java.util.HexFormat, which throws on an odd length or a
   * non-hex character.
   */
  static byte[] hex(String text) {
    return HexFormat.of().parseHex(text);
  }

  /**
   * Runs length zero bytes through one doFinal call; because ChaCha XORs its keystream into the
   * data, the output is the keystream itself.
   */
  static byte[] keystream(BlockEncoder encoder, int length) throws CryptoFailure {
    return encoder.doFinal(new byte[length], 0, length);
  }

  @Test
  void keystreamMatchesPublishedChaChaVectors() throws Exception {
    // RFC 8439 A.1 test vector #2: zero key and nonce, block counter 1.
    assertArrayEquals(hex("9f07e7be5551387a98ba977c732d080dcb0f29a048e3656912c6533e32ee7aed29b721769ce64e43d57133b074d839d531ed1f28510afb45ace10a1f4b794d6f"),
        keystream(new BlockEncoder(new byte[32], new byte[12], 1, 1, 64, 20, 0), 64));
    // The original 64-bit nonce form with 8 and 12 rounds (draft-strombergson-chacha-test-vectors TC1).
    assertArrayEquals(hex("3e00ef2f895f40d67f5bb8e81f09a5a12c840ec3ce9a7f3b181be188ef711a1e984ce172b9216f419f445367456d5619314a42a3da86b001387bfdb80e0cfe42"),
        keystream(new BlockEncoder(new byte[32], new byte[8], 0, 1, 64, 8, 0), 64));
    // The 12-round case from the same set of vectors; only the round count differs from the call
    // above it.
    assertArrayEquals(hex("9bf49a6a0755f953811fce125f2683d50429c3bb49e074147e0089a52eae155f0564f879d27ae3c02ce82834acfa8c793a629f2ca0de6919610be82f411326be"),
        keystream(new BlockEncoder(new byte[32], new byte[8], 0, 1, 64, 12, 0), 64));
  }

  @Test
  void encryptsTheRfc8439SampleAcrossUpdateCalls() throws Exception {
    // Key bytes run 0, 1, 2, … 31 in order.
    byte[] key = new byte[32];
    for (int i = 0; i < 32; i++) {
      key[i] = (byte) i;
    }
    byte[] plain = "Ladies and Gentlemen of the class of '99: If I could offer you only one tip for the future, sunscreen would be it.".getBytes(StandardCharsets.US_ASCII);
    // The planned length is exactly the message length, 114 bytes, and the block counter starts at
    // 1.
    BlockEncoder encoder = new BlockEncoder(key, hex("000000000000004a00000000"), 1, 1, plain.length, 20, 0);
    byte[] cipher = new byte[plain.length];
    // Pieces that end inside and across the 64-byte keystream blocks.
    assertEquals(10, encoder.update(plain, 0, 10, cipher, 0));
    // The update above returned all 10 bytes, so nothing is held back waiting for a full block;
    // this piece covers bytes 10 to 79 and crosses the first 64-byte block's end, so the encoder
    // must carry its position in the block from one call to the next.
    encoder.update(plain, 10, 70, cipher, 10);
    // doFinal returns an array holding the last 34 bytes (114 minus 80), all inside the second
    // block, which is then copied into the result at offset 80.
    System.arraycopy(encoder.doFinal(plain, 80, plain.length - 80), 0, cipher, 80, plain.length - 80);
    assertArrayEquals(hex("6e2e359a2568f98041ba0728dd0d6981e97e7aec1d4360c20a27afccfd9fae0bf91b65c5524733ab8f593dabcd62b3571639d624e65152ab8f530c359f0861d8"
        + "07ca0dbf500d6a6156a38e088a22b65e52bc514d16ccf806818ce91ab77937365af90bbf74a35be6b40b8eedf2785e42874d"), cipher);
    // Reports a block size of 1 even though keystream is made in 64-byte blocks, matching the
    // byte-at-a-time use above.
    assertEquals(1, encoder.getBlockSize());
  }

  @Test
  void refusesBadKeysNoncesRoundsAndLengths() {
    // Refused in turn: a 24-byte key, a 16-byte nonce and 7 rounds, while 8, 12 and 20 rounds pass
    // in the vector test.
    assertThrows(CryptoFailure.class, () -> new BlockEncoder(new byte[24], new byte[12], 0, 1, 64, 20, 0));
    assertThrows(CryptoFailure.class, () -> new BlockEncoder(new byte[32], new byte[16], 0, 1, 64, 20, 0));
    assertThrows(CryptoFailure.class, () -> new BlockEncoder(new byte[32], new byte[12], 0, 1, 64, 7, 0));
    // A 32-bit block counter covers 256 GB for one nonce; the 64-bit counter form has no such limit.
    assertThrows(CryptoFailure.class, () -> new BlockEncoder(new byte[32], new byte[12], 0, 1, (1L << 38) + 1, 20, 0));
    // 2^32 block counter values times 64 bytes is 2^38 bytes, so 2^38 + 1 is one byte over; with
    // an 8-byte nonce that same length is accepted.
    assertDoesNotThrow(() -> new BlockEncoder(new byte[32], new byte[8], 0, 1, (1L << 38) + 1, 20, 0));
  }
}
