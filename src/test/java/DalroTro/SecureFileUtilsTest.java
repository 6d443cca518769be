/*
 * Exercises file helpers that write and read files either as plain bytes or as protected files
 * whose bytes start with HEADER and no longer show the text. The settings reach them directly or
 * through a service context that stores them under the "FileProtectionSettings" key. Each test
 * writes into a fresh JUnit temporary directory and reads back through the same helpers or the raw
 * file system. It checks round trips, the header, appending and the exact messages of refused
 * operations.
 */
package DalroTro;

import static org.junit.jupiter.api.Assertions.*;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import javax.crypto.spec.SecretKeySpec;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SecureFileUtilsTest {
  @TempDir
  Path dir;

  /**
   * Shared protection-on settings with a 16-byte and a 32-byte AES key, used for both the write
   * and the read so each round trip sees the same keys.
   */
  static final FileProtectionSettings ON = new FileProtectionSettings(true,
      new SecretKeySpec(new byte[16], "AES"), new SecretKeySpec(new byte[32], "AES"));

  private String path(String name) {
    return dir.resolve(name).toString();
  }

  /**
   * With null settings nothing is stored in the context, which the tests use to work with
   * protection off.
   */
  private static ServiceContext context(FileProtectionSettings settings) throws ProviderException {
    ServiceContext context = new ItemOperations(new ExecutionContext(null, null, null, null));
    if (settings != null) context.setObject("FileProtectionSettings", settings);
    return context;
  }

  /** A script context writes a plain and a protected file and reads both back. */
  @Test
  void plainAndProtectedFilesThroughTheContext() throws Exception {
    ServiceContext context = context(ON);
    String plain = path("feed.xml");
    SecureFileUtils.writeFileBytesDefault(context, "<a/>".getBytes(StandardCharsets.UTF_8), plain, 2);
    assertEquals("<a/>", new String(SecureFileUtils.readBytes(context, plain, 2), StandardCharsets.UTF_8));

    String secret = path("sub/secret.txt");
    // Level 0 with protection on produces a protected file, and writing it also creates the
    // subdirectory "sub", which does not exist in the fresh temporary directory.
    SecureFileUtils.writeFileTextUtf8(context, "h\u00e9llo", secret, 0, false);
    byte[] raw = Files.readAllBytes(Path.of(secret));
    // The first 8 raw bytes must equal HEADER, and the text itself must not appear in the raw
    // bytes.
    assertArrayEquals(SecureFileUtils.HEADER, Arrays.copyOf(raw, 8));
    assertFalse(new String(raw, StandardCharsets.UTF_8).contains("llo"));
    assertTrue(SecureFileUtils.hasProtectionHeader(secret));
    assertEquals("h\u00e9llo", new String(SecureFileUtils.readBytes(context, secret, 0), StandardCharsets.UTF_8));
  }

  @Test
  void levelsAndAppendWithSettings() throws Exception {
    String file = path("one.txt");
    SecureFileUtils.writeFileTextDefault(ON, "level one", file, 1, false);
    assertEquals("level one", SecureFileUtils.readFileText(ON, file, 1, "utf-8"));
    // Reading the level-1 file at level 0 succeeds but yields different text, so reading must use
    // the level the file was written with.
    assertNotEquals("level one", SecureFileUtils.readFileText(ON, file, 0, "utf-8"));

    String log = path("log.txt");
    SecureFileUtils.writeFileTextUtf8WithLevel(ON, "a", log, 2, false);
    // The second call appends, and the whole file reads back at level 0 as "ab" followed by one
    // line separator.
    SecureFileUtils.writeFileTextUtf8WithLevel(ON, "b", log, 2, true);
    assertEquals("ab" + System.lineSeparator(), SecureFileUtils.readFileTextDefault(ON, log, 0));
  }

  @Test
  void protectionOffWritesPlainFiles() throws Exception {
    ServiceContext context = context(null);
    String file = path("p.txt");
    // With no settings in the context the file gets no protection header, and reading it at
    // another level (1) still returns the bytes unchanged.
    SecureFileUtils.writeFileText(context, "x", file, 0, false, null, false);
    assertFalse(SecureFileUtils.hasProtectionHeader(file));
    assertEquals("x", new String(SecureFileUtils.readBytes(context, file, 1)));
  }

  @Test
  void refusedFilesAndLevels() throws Exception {
    String file = path("s.bin");
    SecureFileUtils.writeFileTextDefault(ON, "s", file, 0, false);
    FileProtectionSettings off = new FileProtectionSettings(false, null, null);
    // A protected file is refused when read at level 2, through a context without settings, or
    // with settings switched off, each time with the same message.
    assertMessage("Cannot read protected file in public mode", () -> SecureFileUtils.readFileTextDefault(ON, file, 2));
    assertMessage("Cannot read protected file in public mode", () -> SecureFileUtils.readBytes(context(null), file, 0));
    assertMessage("Cannot read protected file in public mode", () -> SecureFileUtils.readFileTextDefault(off, file, 0));
    // Appending to an existing protected file is refused as soon as the output stream is opened.
    assertMessage("Cannot append to protected files", () -> SecureFileUtils.openOutput(context(ON), file, 1, true));
    // Level 5 is outside the accepted levels, so the call is rejected.
    assertMessage("Invalid file protection level", () -> SecureFileUtils.openOutputWithLevel(ON, path("l.bin"), 5, false));
    // A file that does not exist fails with a ProviderException identified by its code rather than
    // by one of the messages above.
    ProviderException missing = assertThrows(ProviderException.class, () -> SecureFileUtils.readFileTextDefault(ON, path("none"), 2));
    assertEquals("rsb", missing.getCode());
    // Two bytes are shorter than the 8-byte header, so the header check returns false instead of
    // failing.
    Files.write(Path.of(path("short")), new byte[] {0, 'R'});
    assertFalse(SecureFileUtils.hasProtectionHeader(path("short")));
  }

  /**
   * Requires the call to throw a ProviderException and compares its message exactly.
   */
  private static void assertMessage(String message, org.junit.jupiter.api.function.Executable call) {
    assertEquals(message, assertThrows(ProviderException.class, call).getMessage());
  }
}
