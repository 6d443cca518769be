/*
 * Checks that BufferedInput fills a read request across several short source reads, returns
 * unsigned bytes from single reads and reports end of input and the count of buffered bytes.
 */
package DalroTro;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import org.junit.jupiter.api.Test;

class BufferedInputTest {

  /** A source that hands out at most three bytes a read. */
  private static InputStream trickle(byte[] data) {
    return new ByteArrayInputStream(data) {
      @Override
      public synchronized int read(byte[] b, int off, int len) {
        // Caps every source read at 3 bytes, so a 5-byte request needs two source reads.
        return super.read(b, off, Math.min(len, 3));
      }
    };
  }

  @Test
  void readFillsTheRequestAcrossSourceReads() throws Exception {
    BufferedInput in = new BufferedInput(trickle(new byte[] {1, 2, 3, 4, 5, 6, 7, -1}));
    byte[] target = new byte[5];
    assertEquals(5, in.read(target));
    assertArrayEquals(new byte[] {1, 2, 3, 4, 5}, target);
    // After the first 5 bytes, the next single read gives the sixth.
    assertEquals(6, in.read());
    // Only 7 and the -1 byte remain, so the 5-byte request returns a short count of 2.
    assertEquals(2, in.read(target, 0, 5));
    // The last source byte is -1, which is 255 once masked to an unsigned value.
    assertEquals(255, target[1] & 255);
    assertEquals(-1, in.read(target));
    assertEquals(-1, in.read());
    // At end of input fillBuffer reports false instead of throwing.
    assertFalse(in.fillBuffer());
  }

  @Test
  void availableCountsBufferedBytes() throws Exception {
    BufferedInput in = new BufferedInput(new ByteArrayInputStream(new byte[10]));
    assertTrue(in.fillBuffer());
    in.read();
    // One fill takes all 10 bytes of the array source into the buffer; after one single-byte read,
    // 9 remain.
    assertEquals(9, in.available());
  }
}
