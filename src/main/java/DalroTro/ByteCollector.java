package DalroTro;

import java.io.ByteArrayOutputStream;

// Collects bytes read in parts into one array (a ByteArrayOutputStream).
public class ByteCollector extends ByteArrayOutputStream {
  public void append(byte[] data, int offset, int length) {
    // This is the same as write; toByteArray gives everything appended so far.
    write(data, offset, length);
  }
}
