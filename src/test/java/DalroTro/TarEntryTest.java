/*
 * Tests TarEntry: its defaults (shared empty data, mode 644), the check that a mode is three octal
 * digits (error 129), octal uid parsing, which stream openDataStream returns, how the format sets
 * the directory flag, and that a clone has its own mode bytes. The first test copies a 70000-byte
 * entry through BufferedInput and a pooled buffer into a TempFileBuffer, then checks the size,
 * CRC32 and content.
 */
package DalroTro;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import org.junit.jupiter.api.Test;

class TarEntryTest {

  /** An entry's data read through BufferedInput into a pooled buffer and stored in a TempFileBuffer. */
  @Test
  void entryDataCopiedIntoArchiveStore() throws Exception {
    byte[] data = new byte[70000];
    // Multiplying by 31 varies the bytes (index 9 gives 279, stored as 23), so a chunk written at
    // the wrong offset changes the CRC.
    for (int i = 0; i < data.length; i++) data[i] = (byte) (i * 31);
    TarEntry entry = new TarEntry();
    assertSame(EmptyBytes.EMPTY, entry.getData());
    entry.setMode("755");
    entry.setData(data);
    assertEquals("755", entry.getModeDigits());
    // The eight mode bytes are "0100", then the three digits, then a NUL.
    assertArrayEquals("0100755\0".getBytes(StandardCharsets.US_ASCII), entry.getModeBytes());

    BufferPool pool = new BufferPool(512, 4096, 65536);
    PooledBuffer buffer = pool.getBuffer(1000);
    // With a null folder, getBuffer returns the bytes at the end, unlike the file-backed store in
    // TempFileBufferTest.
    TempFileBuffer store = new TempFileBuffer(null);
    OutputStream out = store.getOutputStream();
    try (InputStream in = new BufferedInput(entry.openDataStream())) {
      for (int n; (n = in.read(buffer.getBytes())) > 0; ) out.write(buffer.getBytes(), 0, n);
    }
    buffer.release();

    CRC32 crc = new CRC32();
    crc.update(data);
    assertEquals(data.length, store.getWrittenSize());
    assertEquals(crc.getValue(), store.getChecksum());
    assertArrayEquals(data, store.getBuffer());
  }

  @Test
  void modeMustBeThreeOctalDigits() {
    TarEntry entry = new TarEntry();
    assertEquals("644", entry.getModeDigits());
    for (String bad : new String[] {"7a5", "758", "75", "7555"}) {
      CryptoException e = assertThrows(CryptoException.class, () -> entry.setMode(bad));
      assertEquals(129, e.getErrorCode());
    }
    assertEquals("644", entry.getModeDigits());
    entry.setMode("000");
    assertEquals("000", entry.getModeDigits());
  }

  @Test
  void uidIsReadAsOctal() {
    TarEntry entry = new TarEntry();
    // Octal 1750 is 512 + 448 + 40 = 1000; the null set afterwards keeps that value.
    entry.setUid("0001750\0".getBytes(StandardCharsets.US_ASCII));
    entry.setUid(null);
    assertEquals("1000", entry.getUidOctal());
  }

  @Test
  void dataStreamPrefersDataAndKeepsItsPosition() throws Exception {
    TarEntry entry = new TarEntry();
    InputStream content = new ByteArrayInputStream(new byte[] {9});
    entry.setContentStream(content);
    assertSame(content, entry.openDataStream());
    entry.setData(new byte[] {1, 2});
    // Data set after the content stream takes precedence. Each open continues from the last read,
    // so the second open reads 2.
    assertEquals(1, entry.openDataStream().read());
    assertEquals(2, entry.openDataStream().read());
  }

  @Test
  void formatAndCloneRules() throws Exception {
    TarEntry entry = new TarEntry();
    entry.setFormat(2);
    assertTrue(entry.isDirectory());
    entry.setFormat(1);
    assertFalse(entry.isDirectory());
    entry.setFormat(3);
    entry.setDirectory(false);
    TarEntry copy = (TarEntry) entry.clone();
    assertFalse(copy.isDirectory());
    assertEquals(3, copy.getFormat());
    // Index 4 holds the first mode digit; the clone still reads 644, so the two entries do not
    // share mode bytes.
    entry.getModeBytes()[4] = '7';
    assertEquals("644", copy.getModeDigits());
  }
}
