/*
 * Turns a body into rows of column-to-value maps: read decodes it as UTF-8, parse splits it into
 * lines of values by tracking whether a quote is open, and read keys each value by the header name
 * at its position.
 */
package DalroTro;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

// Reads a CSV or TSV body into rows: the first line names the columns (else they are Column1, Column2 ...); quoted
// values may hold the delimiter, doubled quotes and line breaks; a quote inside an unquoted value is text.
public class CsvResultReader extends ResultReader {
  private final CsvSettings csv;

  public CsvResultReader(RequestContext settings, CsvSettings csv) {
    super(settings);
    // A null CsvSettings means a comma delimiter and a header line.
    this.csv = csv == null ? new CsvSettings() : csv;
  }

  @Override
  public List<Map<String, String>> read(byte[] data) {
    List<List<String>> lines = parse(new String(data, StandardCharsets.UTF_8), csv.delimiter);
    List<Map<String, String>> rows = new ArrayList<>();
    // remove(0) takes the header out of the parsed lines, so it never becomes a row; with no
    // header, every value is keyed ColumnN.
    List<String> header = csv.hasHeader && !lines.isEmpty() ? lines.remove(0) : new ArrayList<>();
    for (List<String> line : lines) {
      Map<String, String> row = new LinkedHashMap<>();
      for (int i = 0; i < line.size(); i++) {
        // A third value under a two-name header is keyed Column3; a repeated header name
        // overwrites the earlier value in the row.
        row.put(i < header.size() ? header.get(i) : "Column" + (i + 1), line.get(i));
      }
      rows.add(row);
    }
    return rows;
  }

  static List<List<String>> parse(String text, char delimiter) {
    List<List<String>> lines = new ArrayList<>();
    List<String> line = new ArrayList<>();
    StringBuilder value = new StringBuilder();
    boolean quoted = false;
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      if (quoted) {
        if (c == '"' && i + 1 < text.length() && text.charAt(i + 1) == '"') { value.append('"'); i++; }
        else if (c == '"') quoted = false;
        else value.append(c);
      } else if (c == '"' && value.length() == 0) {
        // A quote opens quoting only at a value's start, so in ab"c the quote stays text.
        quoted = true;
      } else if (c == delimiter) {
        line.add(value.toString());
        value.setLength(0);
      } else if (c == '\n' || c == '\r') {
        // CRLF counts as one line break.
        if (c == '\r' && i + 1 < text.length() && text.charAt(i + 1) == '\n') i++;
        line.add(value.toString());
        value.setLength(0);
        // A blank line, parsed as a single empty value, is dropped.
        if (!(line.size() == 1 && line.get(0).isEmpty())) lines.add(line);
        line = new ArrayList<>();
      } else {
        value.append(c);
      }
    }
    // Keeps a last line that has no trailing break.
    if (value.length() > 0 || !line.isEmpty()) {
      line.add(value.toString());
      lines.add(line);
    }
    return lines;
  }
}
