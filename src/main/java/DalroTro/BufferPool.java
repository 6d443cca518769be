/*
 * Hands out PooledBuffer objects from three fixed-size tiers and from a list of oversized buffers,
 * reusing released buffers before it creates new ones. getBuffer sends each request to the
 * smallest tier whose size covers it. release puts a buffer back by matching its capacity exactly
 * against the tier sizes, then wakes every waiter. All pool state is read and changed only while
 * holding lock. When maxCount is zero or more, a tier that has already created that many buffers
 * makes callers wait for a release, up to timeoutMillis, and then throw.
 */
package DalroTro;

import java.util.ArrayList;
import java.util.List;

public class BufferPool {
   private final Object lock = new Object();
   private final int smallSize;
   private final int mediumSize;
   private final int largeSize;
   public static boolean debugEnabled = false;
   private BufferQueue<PooledBuffer> smallPool = new BufferQueue<>();
   private BufferQueue<PooledBuffer> mediumPool = new BufferQueue<>();
   private BufferQueue<PooledBuffer> largePool = new BufferQueue<>();
   /**
    * Released buffers whose capacity matches no tier size; at most maxBuffers of them are kept.
    */
   private List<PooledBuffer> oversizedBuffers = new ArrayList<>();
   /**
    * Running sum of the sizes of created buffers; release does not lower it.
    */
   private long totalAllocated = 0L;
   private int smallCount = 0;
   private int mediumCount = 0;
   private int largeCount = 0;
   private int oversizedCount = 0;
   /**
    * Limits only the oversized list, not the three tiers.
    */
   private int maxBuffers = 20;
   /**
    * Creation cap compared separately against smallCount, mediumCount and largeCount; -1 turns the
    * cap off, so callers never wait.
    */
   private int maxCount = -1;
   /**
    * A negative value makes a capped tier wait with no time limit.
    */
   private int timeoutMillis = 30000;

   public BufferPool(int smallSize, int mediumSize, int largeSize) {
      this.smallSize = smallSize;
      this.mediumSize = mediumSize;
      this.largeSize = largeSize;
   }

   /**
    * Bounds are inclusive and are checked smallest first. With sizes 4096, 16384 and 65536, a
    * request for 4096 gets a 4096 buffer, a request for 5000 gets a 16384 buffer, and a request
    * for 70000 takes the oversized path.
    */
   public PooledBuffer getBuffer(int capacity) {
      if (capacity <= this.smallSize) {
         return this.getSmallBuffer();
      } else if (capacity <= this.mediumSize) {
         return this.getMediumBuffer();
      } else {
         return capacity <= this.largeSize ? this.getLargeBuffer() : this.getOversizedBuffer(capacity);
      }
   }

   private PooledBuffer getSmallBuffer() {
      synchronized (this.lock) {
         // -1 marks that no deadline is set yet. It is fixed on the first wait, so later wakeups
         // do not extend the total wait.
         long deadline = -1L;

         // The loop rechecks the pool after each wake, because notifyAll wakes all waiters and
         // another caller may take the released buffer first.
         while (this.smallPool.size() <= 0) {
            if (this.maxCount >= 0 && this.smallCount >= this.maxCount) {
               if (deadline == -1L && this.timeoutMillis >= 0) {
                  deadline = System.currentTimeMillis() + this.timeoutMillis;
               }

               if (deadline >= 0L) {
                  long remaining = deadline - System.currentTimeMillis();
                  if (remaining <= 0L) {
                     throw new RuntimeException("Timeout waiting for small buffer. Max " + this.maxCount + " reached.");
                  }

                  // remaining is recomputed on each pass, so a 30000 ms wait that wakes after
                  // 10000 ms resumes with about 20000 ms left.
                  ConfigReader.timedWait(this.lock, (int)remaining);
               } else {
                  ConfigReader.untimedWait(this.lock);
               }
            } else {
               // Below the cap, a new buffer of exactly the tier size is created instead of
               // waiting.
               this.totalAllocated += this.smallSize;
               ++this.smallCount;
               return new PooledBuffer(this.smallSize, this);
            }
         }

         return this.smallPool.poll();
      }
   }

   /**
    * Same wait, cap and create logic as getSmallBuffer, using the medium tier's pool, count and
    * size.
    */
   private PooledBuffer getMediumBuffer() {
      synchronized (this.lock) {
         long deadline = -1L;

         while (this.mediumPool.size() <= 0) {
            if (this.maxCount >= 0 && this.mediumCount >= this.maxCount) {
               if (deadline == -1L && this.timeoutMillis >= 0) {
                  deadline = System.currentTimeMillis() + this.timeoutMillis;
               }

               if (deadline >= 0L) {
                  long remaining = deadline - System.currentTimeMillis();
                  if (remaining <= 0L) {
                     throw new RuntimeException("Timeout waiting for medium buffer. Max " + this.maxCount + " reached.");
                  }

                  ConfigReader.timedWait(this.lock, (int)remaining);
               } else {
                  ConfigReader.untimedWait(this.lock);
               }
            } else {
               this.totalAllocated += this.mediumSize;
               ++this.mediumCount;
               return new PooledBuffer(this.mediumSize, this);
            }
         }

         return this.mediumPool.poll();
      }
   }

   /**
    * Same logic as getSmallBuffer, for the large tier.
    */
   private PooledBuffer getLargeBuffer() {
      synchronized (this.lock) {
         long deadline = -1L;

         while (this.largePool.size() <= 0) {
            if (this.maxCount >= 0 && this.largeCount >= this.maxCount) {
               if (deadline == -1L && this.timeoutMillis >= 0) {
                  deadline = System.currentTimeMillis() + this.timeoutMillis;
               }

               if (deadline >= 0L) {
                  long remaining = deadline - System.currentTimeMillis();
                  if (remaining <= 0L) {
                     throw new RuntimeException("Timeout waiting for large buffer. Max " + this.maxCount + " reached.");
                  }

                  ConfigReader.timedWait(this.lock, (int)remaining);
               } else {
                  ConfigReader.untimedWait(this.lock);
               }
            } else {
               this.totalAllocated += this.largeSize;
               ++this.largeCount;
               return new PooledBuffer(this.largeSize, this);
            }
         }

         return this.largePool.poll();
      }
   }

   private PooledBuffer getOversizedBuffer(int capacity) {
      synchronized (this.lock) {
         // Takes the first fit in list order, not the best fit: a request for 70000 can take a
         // kept 262144 buffer even when a 131072 one sits later in the list. Oversized requests
         // never wait and ignore maxCount.
         for(int index = 0; index < this.oversizedBuffers.size(); ++index) {
            PooledBuffer buffer = this.oversizedBuffers.get(index);
            if (capacity <= buffer.capacity()) {
               this.oversizedBuffers.remove(index);
               return buffer;
            }
         }

         // Rounding up lets later requests of nearby sizes reuse this buffer; 70000 becomes
         // 131072.
         int size = this.roundUpPowerOfTwo(capacity);
         this.totalAllocated += size;
         ++this.oversizedCount;
         return new PooledBuffer(size, this);
      }
   }

   /**
    * Takes a buffer back into the tier of its size and wakes a caller waiting for one; up to
    * maxBuffers oversized buffers are kept.
    */
   void release(PooledBuffer buffer) {
      synchronized (this.lock) {
         int capacity = buffer.capacity();
         if (capacity == this.smallSize) {
            this.smallPool.add(buffer);
         } else if (capacity == this.mediumSize) {
            this.mediumPool.add(buffer);
         } else if (capacity == this.largeSize) {
            this.largePool.add(buffer);
         } else if (this.oversizedBuffers.size() < this.maxBuffers) {
            this.oversizedBuffers.add(buffer);
         }

         // Waiters are woken even when the oversized list is full and the buffer is not kept.
         this.lock.notifyAll();
      }
   }

   private int roundUpPowerOfTwo(int value) {
      // Decrementing first leaves exact powers of two unchanged. 65536 becomes 65535, the shifts
      // copy the top set bit into every lower bit, and adding one gives 65536 again. Likewise
      // 70000 becomes 69999, smears to 131071, and ends as 131072.
      --value;
      value |= value >> 1;
      value |= value >> 2;
      value |= value >> 4;
      value |= value >> 8;
      value |= value >> 16;
      return ++value;
   }
}
