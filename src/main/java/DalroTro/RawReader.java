package DalroTro;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

// Reads a body as it is: one row whose "content" column holds the body's text.
public class RawReader extends ResultReader {
  public RawReader(RequestContext settings) {
    super(settings);
  }

  /** The body is always read whole; kept for the callers that ask for it. */
  public void setBuffered(boolean buffered) {
  }

  @Override
  public List<Map<String, String>> read(byte[] data) {
    Map<String, String> row = new LinkedHashMap<>();
    // The whole body is decoded as UTF-8 whatever charset it declares; an empty body still gives
    // one row with empty content.
    row.put("content", new String(data, StandardCharsets.UTF_8));
    List<Map<String, String>> rows = new ArrayList<>();
    rows.add(row);
    return rows;
  }
}
