/*
 * Forwards single bytes and byte ranges to the TempFileBuffer's writeByte and write, so everything
 * written to the stream is appended to the buffer.
 */
package DalroTro;

import java.io.OutputStream;

// An OutputStream that appends to a TempFileBuffer.
class BufferOutputStream extends OutputStream {
   private final TempFileBuffer buffer;

   BufferOutputStream(TempFileBuffer buffer) {
      this.buffer = buffer;
   }

   @Override
   public void write(int value) {
      this.buffer.writeByte(value);
   }

   @Override
   public void write(byte[] data, int offset, int length) {
      this.buffer.write(data, offset, length);
   }
}
