package DalroTro;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

// Decodes compressed bytes written to it (format 0 raw deflate, 1 zlib, 2 gzip) and hands the decoded bytes to its
// hook; a stream cut short waits for more bytes.
public class GzipDecoder {
  private final RequestHook hook;
  private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
  /**
   * Gzip unless setFormat says otherwise.
   */
  private int format = 2;

  public GzipDecoder(RequestHook hook) {
    this.hook = hook;
  }

  public void setFormat(int format) {
    this.format = format;
  }

  public void write(byte[] data, int offset, int length) {
    pending.write(data, offset, length);
  }

  /** Decodes what was written once it forms a whole stream, and passes it on. */
  public void flush() {
    try {
      byte[] decoded = decode(pending.toByteArray(), format);
      // Cleared only after a whole decode, so a cut stream keeps its bytes and each flush decodes
      // everything from the start again.
      pending.reset();
      // The hook gets the bytes after the buffer is cleared.
      hook.onDecoded(decoded);
    } catch (EOFException e) {
      // the stream is not complete yet
    } catch (IOException e) {
      // Other read errors become unchecked, and the pending bytes stay.
      throw new IllegalStateException("The response could not be decompressed: " + ConfigReader.getErrorMessage(e), e);
    }
  }

  public static byte[] decode(byte[] data, int format) throws IOException {
    // Empty input comes back as is, so flushing with nothing pending hands the hook an empty
    // array.
    if (data.length == 0) return data;
    InputStream source = new ByteArrayInputStream(data);
    try (InputStream in = format == 2 ? new GZIPInputStream(source)
        : new InflaterInputStream(source, new Inflater(format == 0))) {
      return in.readAllBytes();
    }
  }
}
