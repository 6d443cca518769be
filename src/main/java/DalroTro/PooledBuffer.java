package DalroTro;

// A byte buffer handed out by a BufferPool; release() gives it back to its pool for reuse.
class PooledBuffer {
   private final byte[] bytes;
   private final BufferPool pool;

   PooledBuffer(int size, BufferPool pool) {
      // The size is fixed at creation; capacity() is always the array's full length.
      this.bytes = new byte[size];
      this.pool = pool;
   }

   public int capacity() {
      return this.bytes.length;
   }

   public byte[] getBytes() {
      return this.bytes;
   }

   /** Returns the buffer to its pool; it must not be used afterwards. */
   public void release() {
      // Hands this buffer back to the pool it was created with.
      this.pool.release(this);
   }
}
