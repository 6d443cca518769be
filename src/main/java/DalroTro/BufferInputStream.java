package DalroTro;

import java.io.InputStream;

// An InputStream that reads a TempFileBuffer from its current position.
class BufferInputStream extends InputStream {
   private final TempFileBuffer buffer;

   BufferInputStream(TempFileBuffer buffer) {
      this.buffer = buffer;
   }

   @Override
   public int read() {
      return this.buffer.readByte();
   }

   @Override
   public int read(byte[] target, int offset, int length) {
      // A zero-length read returns 0 without touching the buffer, as InputStream requires.
      return length == 0 ? 0 : this.buffer.read(target, offset, length);
   }
}
