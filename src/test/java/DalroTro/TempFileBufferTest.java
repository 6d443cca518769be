/*
 * Tests TempFileBuffer in two modes: file-backed in a temporary folder and in memory with an empty
 * folder name. It checks writes, reads from the start, the CRC32 checksum, the size and reset, and
 * that a missing folder fails on the first write.
 */
package DalroTro;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.zip.CRC32;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TempFileBufferTest {
  @TempDir
  Path dir;

  private static long crcOf(byte[] data) {
    CRC32 crc = new CRC32();
    crc.update(data);
    return crc.getValue();
  }

  @Test
  void fileBackedStoreReadsBackFromStart() throws Exception {
    TempFileBuffer store = new TempFileBuffer(dir.toString());
    byte[] data = {1, -1, 3, 4, 5};
    store.getOutputStream().write(data[0]);
    store.getOutputStream().write(data, 1, 4);
    assertEquals(1, dir.toFile().list().length);
    InputStream in = store.getInputStream();
    assertEquals(1, in.read());
    // Reads return unsigned values, so the byte -1 comes back as 255.
    assertEquals(255, in.read());
    byte[] rest = new byte[10];
    assertEquals(3, in.read(rest, 0, 10));
    assertEquals(-1, in.read(rest, 0, 10));
    assertEquals(crcOf(data), store.getChecksum());
    // Only the in-memory store hands out its buffer.
    assertThrows(CryptoException.class, store::getBuffer);
    store.reset();
    // Reset deletes the store's file.
    assertEquals(0, dir.toFile().list().length);
  }

  @Test
  void memoryStoreReadsAndSizes() throws Exception {
    TempFileBuffer store = new TempFileBuffer("");
    byte[] data = {10, -2, 30};
    store.write(new byte[] {0, 10, -2, 30, 0}, 1, 3);
    assertEquals(crcOf(data), store.getChecksum());
    byte[] target = new byte[5];
    // store.read and the input stream share one position: 10 goes to target[1], the stream reads
    // -2 as 254, and only 30 is left for target[2].
    assertEquals(1, store.read(target, 1, 1));
    assertEquals(254, store.getInputStream().read());
    assertEquals(1, store.read(target, 2, 3));
    assertEquals(-1, store.read(target, 0, 5));
    assertEquals(-1, store.getInputStream().read());
    assertArrayEquals(new byte[] {0, 10, 30, 0, 0}, target);
    assertEquals(3, store.getSize());
    store.setSize(100);
    assertEquals(100, store.getSize());
    store.reset();
    assertEquals(0, store.getBuffer().length);
    // Reset empties the buffer, but the written size stays 3.
    assertEquals(3, store.getWrittenSize());
  }

  @Test
  void missingTempFolderFails() {
    TempFileBuffer store = new TempFileBuffer(new File(dir.toFile(), "none").getPath());
    // The missing folder is reported on the first write, not by the constructor.
    assertThrows(CryptoException.class, () -> store.writeByte(1));
  }
}
