/*
 * Checks that IntegerMessage keeps a negative int unchanged through encode and decode. It also
 * checks that decode throws CryptoException when its input is too short: once for a full encoding
 * cut by one byte, and once for a well-formed BaseMessage whose payload has only two bytes.
 */
package DalroTro;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class IntegerMessageTest {
  @Test
  void roundTripsItsValue() {
    IntegerMessage message = new IntegerMessage();
    message.setValue(-123456789);
    byte[] bytes = message.encode();
    IntegerMessage read = new IntegerMessage();
    read.decode(bytes);
    assertEquals(-123456789, read.getValue());
    // decode also sets the type from the bytes, so a fresh reader reports 3 with no setter call.
    assertEquals(3, read.getType());
  }

  @Test
  void truncatedMessagesAreRefused() {
    IntegerMessage message = new IntegerMessage();
    message.setValue(7);
    byte[] bytes = message.encode();
    assertEquals(10192, assertThrows(CryptoException.class, () -> new IntegerMessage().decode(java.util.Arrays.copyOf(bytes, bytes.length - 1))).getErrorCode());
    // A payload too short for the int.
    BaseMessage shortPayload = new BaseMessage();
    // The BaseMessage framing is complete here, so only the payload length check can refuse it.
    shortPayload.setPayload(new byte[2]);
    assertThrows(CryptoException.class, () -> new IntegerMessage().decode(shortPayload.encode()));
  }
}
