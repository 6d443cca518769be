/*
 * Exercises three small pieces with JUnit. MimeAttachment reads a file name and a charset out of
 * its path and content-type values, and falls back to defaults when it is given empty or null
 * input. FilePathTarget resolves a relative output path against the ExecutionContext base
 * directory and has the folder on disk after commit. PatternFileFilter and
 * FileUtil.matchesWildcard match names against '*' and '?' patterns. Each test builds its own
 * objects, and the first one writes into a JUnit temporary directory.
 */
package DalroTro;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// A MIME attachment, an output file target resolved in a script context, and a file name filter.
class MimeAttachmentTest {

  @Test
  void attachmentTargetAndFilter(@TempDir Path dir) throws Exception {
    // Both the quoted last path segment and the name= parameter carry po.edi, and getFileName
    // gives it with no quotes and no folder; the charset parameter also loses its quotes.
    MimeAttachment part = new MimeAttachment("/in/\"po.edi\"", "application/edi-x12; charset=\"iso-8859-1\"; name=po.edi");
    part.setContent("ISA*00~".getBytes(StandardCharsets.ISO_8859_1));
    assertEquals("po.edi", part.getFileName());
    assertEquals("iso-8859-1", part.getCharset());
    // Decoding the stored bytes with the reported charset must give back the same ISA*00~ text.
    assertEquals("ISA*00~", new String(part.getContent(), part.getCharset()));

    ExecutionContext context = new ExecutionContext(dir.toString(), null, null, null);
    FilePathTarget target = new FilePathTarget("out/report.csv", null);
    target.resolve(context);
    // The expected paths use forward slashes, so any backslashes in a Windows temp path are
    // replaced before comparing.
    String folder = dir.toString().replace('\\', '/') + "/out";
    assertEquals(folder, target.getInfo().getDirectory());
    assertEquals(folder + "/report.csv", target.getInfo().getPath());
    FilePathTarget other = new FilePathTarget("out/b/report.csv", null);
    other.resolve(context);
    // A deeper relative path keeps its own subfolder, so out/b/report.csv resolves beside
    // out/report.csv rather than onto it.
    assertEquals(List.of(folder + "/report.csv", folder + "/b/report.csv"), List.of(target.getInfo().getPath(), other.getInfo().getPath()));
    target.commit(context);
    assertTrue(new File(folder).isDirectory());

    for (String name : new String[] {"a.edi", "B.EDI", "c.txt", "ab.txt"}) {
      Files.write(dir.resolve(name), new byte[0]);
    }
    // d.edi is a directory, and the expected list leaves it out, so the filter passes files only.
    Files.createDirectory(dir.resolve("d.edi"));
    String[] edi = dir.toFile().list(new PatternFileFilter("*.edi"));
    Arrays.sort(edi);
    // Matching ignores case, so B.EDI passes *.edi. After the sort it comes before a.edi because
    // String order compares char codes and upper case sorts first.
    assertArrayEquals(new String[] {"B.EDI", "a.edi"}, edi);
    // '?' stands for exactly one character, so ab.txt fails while c.txt passes.
    assertArrayEquals(new String[] {"c.txt"}, dir.toFile().list(new PatternFileFilter("?.txt")));
  }

  @Test
  void attachmentKeepsWhatALaterValueLeavesOut() {
    MimeAttachment part = new MimeAttachment();
    // A new attachment has the default name rfc1767.edi and empty, non-null content.
    assertEquals("rfc1767.edi", part.getFileName());
    assertEquals(0, part.getContent().length);
    part.setContentType("text/plain; charset=utf-8");
    // The second content type carries no charset, and the utf-8 set by the first one stays.
    part.setContentType("text/plain; format=flowed");
    assertEquals("utf-8", part.getCharset());
    // An empty name keeps the default, and null content later reads back as zero bytes rather than
    // null.
    part.setFileName("");
    assertEquals("rfc1767.edi", part.getFileName());
    part.setContent(null);
    assertEquals(0, part.getContent().length);
  }

  @Test
  void targetPathsAndWildcards() {
    ExecutionContext context = new ExecutionContext("/base", null, null, null);
    FileTarget target = new FileTarget();
    // With only a directory given, that directory is set and the path stays null.
    FilePathTarget.applyPathMetadata(context, target, "/fallback", null);
    assertEquals("/fallback", target.getInfo().getDirectory());
    assertNull(target.getInfo().getPath());
    // The path is normalized: /a/./b/../c.txt becomes /a/c.txt, and the directory is taken from it
    // as /a.
    FilePathTarget.applyPathMetadata(context, target, null, "/a/./b/../c.txt");
    assertEquals("/a", target.getInfo().getDirectory());
    assertEquals("/a/c.txt", target.getInfo().getPath());
    // A relative file name is joined onto the given directory.
    FilePathTarget.applyPathMetadata(context, target, "/out", "f.txt");
    assertEquals("/out/f.txt", target.getInfo().getPath());

    assertTrue(FileUtil.matchesWildcard("order-1.edi", "order*.e?i"));
    // '*' also matches an empty run, so *a* matches the single letter a.
    assertTrue(FileUtil.matchesWildcard("a", "*a*"));
    // The pattern must cover the whole name, so the trailing .bak after .edi makes it fail.
    assertFalse(FileUtil.matchesWildcard("order.edi.bak", "*.edi"));
    assertFalse(FileUtil.matchesWildcard("ab", "?"));
  }
}
