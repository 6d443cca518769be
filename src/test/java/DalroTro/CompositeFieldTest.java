package DalroTro;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HexFormat;
import org.junit.jupiter.api.Test;

class CompositeFieldTest {
  static void set(Asn1Value value, int tag, byte[] contents) {
    value.tag = tag;
    value.contents = contents;
  }

  @Test
  void encodesASequenceAndDecodesItBack() {
    CompositeField field = new CompositeField();
    set(field.fieldOne, 0x02, new byte[] {5});
    set(field.fieldTwo, 0x06, HexFormat.of().parseHex("2a864886f70d010701"));
    set(field.fieldThree, 0x04, new byte[200]);
    // The 200-byte OCTET STRING needs the header 04 81 c8, making 203 bytes. The total 217 is
    // 0xd9, which is above 127.
    byte[] encoded = field.getEncoded();
    // 3 + 11 + 203 content bytes: a long-form length of one byte.
    assertEquals("3081d902010506092a", HexFormat.of().formatHex(encoded, 0, 9));
    CompositeField decoded = new CompositeField();
    assertEquals(encoded.length, decoded.decode(encoded, 0));
    assertEquals(0x06, decoded.fieldTwo.tag);
    assertArrayEquals(field.fieldThree.contents, decoded.fieldThree.contents);
    assertArrayEquals(encoded, decoded.getEncoded());
  }

  @Test
  void decodingRulesAbsentMembersAndBadInput() {
    // Two members only: the third is absent.
    CompositeField two = new CompositeField();
    // fieldTwo takes the second element even though it is tagged 04 here, not 06.
    two.decode(HexFormat.of().parseHex("3006020101040100"), 0);
    assertTrue(two.fieldTwo.present);
    assertFalse(two.fieldThree.present);
    // Another tag at the offset: the sequence is absent and nothing is read.
    CompositeField other = new CompositeField();
    // Tag 31 is a SET, not a SEQUENCE.
    assertEquals(0, other.decode(HexFormat.of().parseHex("3100"), 0));
    assertFalse(other.present);
    // A length past the end of the data.
    assertEquals(10192, assertThrows(CryptoException.class, () -> new CompositeField().decode(HexFormat.of().parseHex("300502010104"), 0)).getErrorCode());
    // Object identifiers with multi-byte arcs round-trip.
    ObjectId oid = new ObjectId();
    oid.decode(new ObjectId("2.16.840.1.101.3.4.1.46").getEncoded(), 0);
    assertEquals("2.16.840.1.101.3.4.1.46", oid.value);
  }
}
