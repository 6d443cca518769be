/*
 * Wraps an InputStream with a 65536-byte buffer and refills it from the source only after every
 * buffered byte has been consumed. bufferPos and bufferLength are shared by fillBuffer and all the
 * read methods, so calls to them may be mixed.
 */
package DalroTro;

import java.io.IOException;
import java.io.InputStream;

class BufferedInput extends InputStream {
   private InputStream source = null;
   private byte[] buffer = new byte[65536];
   private int bufferLength = 0;
   /**
    * Index of the next byte to return. The buffer is used up once this reaches bufferLength, which
    * holds the source's last read result and can be -1 at end of stream.
    */
   private int bufferPos = 0;

   public BufferedInput(InputStream source) {
      this.source = source;
   }

   /**
    * Reads from the source only when the buffer is used up, and returns true if at least one byte
    * is now buffered.
    */
   public boolean fillBuffer() throws IOException {
      if (this.bufferPos >= this.bufferLength) {
         this.bufferLength = this.source.read(this.buffer);
         this.bufferPos = 0;
      }

      return this.bufferPos < this.bufferLength;
   }

   @Override
   public int available() throws IOException {
      // Counts the bytes still buffered here as well as those the source has ready.
      return Math.max(this.bufferLength - this.bufferPos, 0) + this.source.available();
   }

   @Override
   public int read() throws IOException {
      if (this.bufferPos >= this.bufferLength) {
         this.bufferLength = this.source.read(this.buffer);
         this.bufferPos = 0;
      }

      return this.bufferLength > 0 ? this.buffer[this.bufferPos++] & 255 : this.bufferLength;
   }

   @Override
   public int read(byte[] target) throws IOException {
      return this.read(target, 0, target.length);
   }

   @Override
   public int read(byte[] target, int offset, int length) throws IOException {
      int total = 0;

      // Keeps refilling until length bytes are copied, so one call can block across several source
      // reads. It stops early only when a refill yields nothing, returning the partial count, or
      // -1 if nothing was copied.
      while(total < length) {
         if (this.bufferPos >= this.bufferLength) {
            this.bufferLength = this.source.read(this.buffer);
            this.bufferPos = 0;
         }

         if (this.bufferLength <= 0) {
            return total == 0 ? -1 : total;
         }

         int count = Math.min(this.bufferLength - this.bufferPos, length - total);
         System.arraycopy(this.buffer, this.bufferPos, target, offset, count);
         this.bufferPos += count;
         offset += count;
         total += count;
      }

      return total;
   }

   @Override
   public void close() throws IOException {
      this.source.close();
   }
}
