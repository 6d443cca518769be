/*
 * Checks BufferPool's size tiers and reuse. A request gets a buffer from the smallest configured
 * tier whose capacity covers it, and requests past the top tier get oversized buffers. A released
 * buffer is handed to a later request that fits it.
 */
package DalroTro;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class BufferPoolTest {

  @Test
  void requestsAreServedFromTheSmallestTierThatFits() {
    BufferPool pool = new BufferPool(512, 4096, 65536);
    assertEquals(512, pool.getBuffer(1).capacity());
    assertEquals(512, pool.getBuffer(512).capacity());
    assertEquals(4096, pool.getBuffer(513).capacity());
    assertEquals(65536, pool.getBuffer(4097).capacity());
    // Past the top tier, requests for 65537 and for 131072 bytes both get 131072, twice the
    // largest tier.
    assertEquals(131072, pool.getBuffer(65537).capacity());
    assertEquals(131072, pool.getBuffer(131072).capacity());
  }

  @Test
  void releasedBuffersAreReused() {
    BufferPool pool = new BufferPool(512, 4096, 65536);
    PooledBuffer small = pool.getBuffer(100);
    PooledBuffer large = pool.getBuffer(5000);
    small.release();
    large.release();
    assertSame(small, pool.getBuffer(200));
    // The previous call took the one released small buffer, so this request gets a different one.
    assertNotSame(small, pool.getBuffer(200));
    // The released 65536-tier buffer from the 5000-byte request serves any request in that tier,
    // here 60000.
    assertSame(large, pool.getBuffer(60000));

    PooledBuffer big = pool.getBuffer(200000);
    PooledBuffer bigger = pool.getBuffer(600000);
    big.release();
    bigger.release();
    // Released oversized buffers come back in the order they were released, for any oversized
    // request they can hold: 70000 is served first by the 200000 buffer, then by the 600000 one.
    assertSame(big, pool.getBuffer(70000));
    assertSame(bigger, pool.getBuffer(70000));
    // With both reused buffers taken, a third 70000 request gets a new 131072 buffer.
    assertEquals(131072, pool.getBuffer(70000).capacity());
  }
}
