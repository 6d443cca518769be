package DalroTro;

import java.util.Arrays;

// A ByteCollector whose bytes can also be read in place: the memory store of TempFileBuffer.
class GrowableByteArray extends ByteCollector {

   /** Appends data[start] up to, not including, data[end]. */
   public void appendRange(byte[] data, int start, int end) {
      // end is exclusive, so end - start bytes are written.
      this.write(data, start, end - start);
   }

   public void appendByte(byte value) {
      this.write(value);
   }

   public int length() {
      return this.count;
   }

   public byte byteAt(int index) {
      // Reads the buffer directly, so callers must keep index below length().
      return this.buf[index];
   }

   /** A copy of the bytes from index from up to, not including, index to. */
   public byte[] copyRange(int from, int to) {
      // Bounds are not checked against length(); keep to <= length().
      return Arrays.copyOfRange(this.buf, from, to);
   }

   public void clear() {
      this.reset();
   }
}
