package DalroTro;

import java.nio.charset.StandardCharsets;

// Text to bytes and back in UTF-8, for the script runtime's output and the files it reads.
public class TextEncoding {
  public static byte[] toBytes(String text) {
    return text.getBytes(StandardCharsets.UTF_8);
  }

  public static String decodeUtf8(byte[] data) {
    return new String(data, StandardCharsets.UTF_8);
  }
}
