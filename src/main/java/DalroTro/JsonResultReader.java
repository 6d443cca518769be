package DalroTro;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Reads a JSON body (Jackson) into rows. Paths start at "/json", the document. The rows are the elements of the
 * data path (an array gives one row per element, an object one row), or the request's root path when no data path
 * is found. Each row holds its values by their path below the row, joined by the separator ("ShippingAddress.City");
 * objects and arrays also hold their JSON text. Mapped columns take the value at their path below the row.
 */
public class JsonResultReader extends ResultReader {
  private static final ObjectMapper MAPPER = new ObjectMapper();
  public final JsonOptions options = new JsonOptions();

  public JsonResultReader(RequestContext settings) {
    super(settings);
  }

  @Override
  public List<Map<String, String>> read(byte[] data) throws ProviderException {
    List<Map<String, String>> rows = new ArrayList<>();
    JsonNode document;
    try {
      document = data.length == 0 ? MAPPER.createObjectNode() : MAPPER.readTree(new String(data, Charset.forName(options.charset)));
    } catch (IOException e) {
      if (options.strict) throw new JsonException("Invalid JSON in the response: " + ConfigReader.getErrorMessage(e));
      return rows;
    }
    nextPageToken = null;
    if (!ConfigReader.isNullOrEmpty(options.pageTokenPath)) {
      JsonNode token = find(document, options.pageTokenPath);
      if (token != null && !token.isNull() && !token.asText().isEmpty()) nextPageToken = token.asText();
    }
    JsonNode rowNode = null;
    int depth = -1;
    if (!ConfigReader.isNullOrEmpty(options.dataPath)) {
      for (String path : options.dataPath.split(",")) {
        JsonNode node = find(document, path);
        int length = pointer(path).length();
        if (node != null && length > depth) {
          rowNode = node;
          depth = length;
        }
      }
    }
    // the mapped document paths name one value for every row
    Map<String, String> documentValues = new LinkedHashMap<>();
    if (options.pathMappings != null) {
      for (Object path : options.pathMappings.keySet()) {
        JsonNode value = find(document, (String) path);
        if (value != null && !value.isNull()) documentValues.put((String) options.pathMappings.get(path), text(value));
      }
    }
    Request request = settings == null ? null : settings.getRequest();
    if (rowNode == null && request != null && request.getRootPath() != null) rowNode = find(document, request.getRootPath());
    if (rowNode == null && ConfigReader.isNullOrEmpty(options.dataPath)) rowNode = document;
    if (rowNode == null || rowNode.isNull()) return rows;
    List<JsonNode> elements = new ArrayList<>();
    if (rowNode.isArray()) rowNode.forEach(elements::add); else elements.add(rowNode);
    for (JsonNode element : elements) {
      Map<String, String> row = new LinkedHashMap<>();
      if (element.isValueNode()) {
        row.put("value", element.asText());
      } else {
        flatten(element, "", row);
      }
      if (request != null) {
        for (Map.Entry<String, String> column : request.getColumnPaths().entrySet()) {
          JsonNode value = find(element, column.getValue());
          if (value != null && !value.isNull()) row.put(column.getKey(), text(value));
        }
      }
      row.putAll(documentValues);
      rows.add(row);
    }
    return rows;
  }

  private void flatten(JsonNode node, String prefix, Map<String, String> row) {
    Iterator<Map.Entry<String, JsonNode>> fields = node.fields();
    while (fields.hasNext()) {
      Map.Entry<String, JsonNode> field = fields.next();
      String name = prefix + field.getKey();
      JsonNode value = field.getValue();
      if (value.isNull()) continue;
      row.put(name, text(value));
      if (value.isObject()) {
        flatten(value, name + options.separator, row);
      } else if (value.isArray() && options.arrayMode == JsonOptions.EXPANDED) {
        for (int i = 0; i < value.size(); i++) {
          JsonNode item = value.get(i);
          row.put(name + "[" + i + "]", text(item));
          if (item.isObject()) flatten(item, name + "[" + i + "]" + options.separator, row);
        }
      }
    }
  }

  private static String text(JsonNode value) {
    return value.isValueNode() ? value.asText() : value.toString();
  }

  /** A JSON pointer for a path: "/json/payload/Orders", "payload/Orders" and "/payload/Orders" name one node. */
  static String pointer(String path) {
    String p = path.trim();
    if (p.equals("/json") || p.equals("json")) return "";
    if (p.startsWith("/json/")) p = p.substring(5);
    if (p.endsWith("/")) p = p.substring(0, p.length() - 1);
    if (!p.isEmpty() && !p.startsWith("/")) p = "/" + p;
    return p.replaceAll("\\[(\\d+)\\]", "/$1");
  }

  static JsonNode find(JsonNode document, String path) {
    JsonNode node = document.at(pointer(path));
    return node.isMissingNode() ? null : node;
  }
}
