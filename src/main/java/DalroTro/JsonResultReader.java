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
  /** The data path's alternatives as pointers. */
  private List<String> alternatives = new ArrayList<>();

  public JsonResultReader(RequestContext settings) {
    super(settings);
  }

  @Override
  public List<Map<String, String>> read(byte[] data) throws ProviderException {
    List<Map<String, String>> rows = new ArrayList<>();
    JsonNode document;
    try {
      // An empty body reads as {}, so without a data path it still gives one empty row.
      document = data.length == 0 ? MAPPER.createObjectNode() : MAPPER.readTree(new String(data, Charset.forName(options.charset)));
    } catch (IOException e) {
      if (options.strict) throw new JsonException("Invalid JSON in the response: " + ConfigReader.getErrorMessage(e));
      return rows;
    }
    // Cleared on each read, so a page without a token leaves none.
    nextPageToken = null;
    if (!ConfigReader.isNullOrEmpty(options.pageTokenPath)) {
      JsonNode token = find(document, options.pageTokenPath);
      if (token != null && !token.isNull() && !token.asText().isEmpty()) nextPageToken = token.asText();
    }
    List<JsonNode> elements = new ArrayList<>();
    // Kept in step with elements: entry e holds the values around element e, or null.
    List<Map<String, String>> outer = new ArrayList<>();
    if (!ConfigReader.isNullOrEmpty(options.dataPath)) {
      alternatives = new ArrayList<>();
      // "/json/items,/json/items/issues" gives the pointers "/items" and "/items/issues".
      for (String path : options.dataPath.split(",")) alternatives.add(pointer(path));
      within(document, null, false, null, elements, outer);
    }
    // the mapped document paths name one value for every row
    Map<String, String> documentValues = new LinkedHashMap<>();
    if (options.pathMappings != null) {
      for (Object path : options.pathMappings.keySet()) {
        JsonNode value = find(document, (String) path);
        // Missing or null paths give no column; these values go into every row last, so they win
        // over the row's own.
        if (value != null && !value.isNull()) documentValues.put((String) options.pathMappings.get(path), text(value));
      }
    }
    Request request = settings == null ? null : settings.getRequest();
    JsonNode rowNode = elements.isEmpty() && request != null && request.getRootPath() != null ? find(document, request.getRootPath()) : null;
    // The document is a row only with no data path; a data path finding nothing gives no rows
    // unless the root path is found.
    if (elements.isEmpty() && rowNode == null && ConfigReader.isNullOrEmpty(options.dataPath)) rowNode = document;
    if (rowNode != null) reach(rowNode, new String[0], 0, null, "", elements, outer, null);
    for (int e = 0; e < elements.size(); e++) {
      JsonNode element = elements.get(e);
      Map<String, String> row = new LinkedHashMap<>();
      if (element.isValueNode()) {
        row.put("value", element.asText());
      } else {
        flatten(element, "", row);
      }
      // the values of the elements it lies in come before its own of the same name, which stand under its path
      // below them (a box's quantity beside its item's "items.quantity")
      if (outer.get(e) != null) row.putAll(outer.get(e));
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

  /**
   * The row elements at the steps of a data path: the elements of the node reached (or the node, not an array), a
   * name step on an array stepping through each of its elements. Each row element gets the values of the array
   * elements and of the objects below the document that it lies in (the nearest first), and its own values under its path below the nearest of them
   * ("items.msku"), or null when it lies in none. An element gives instead the rows of the deeper alternatives of the
   * data path than the pointer (the alternative the steps lead to; null: none) reached in it (within). True when the
   * path's end was reached.
   */
  private boolean reach(JsonNode node, String[] steps, int at, Map<String, String> outer, String below, List<JsonNode> found,
      List<Map<String, String>> around, String pointer) {
    // A missing node is not reached; a JSON null at the path's end is reached but gives no row.
    if (node == null || node.isNull()) return node != null && at == steps.length;
    if (at == steps.length) {
      // An empty array at the end is reached yet gives no rows.
      Iterable<JsonNode> items = node.isArray() ? node : java.util.Collections.singletonList(node);
      for (JsonNode element : items) {
        // an element holding rows of a deeper alternative ("/json/items/issues" in an item of "/json/items") gives them instead
        if (pointer != null && within(element, pointer, node.isArray(), at > 0 || node.isArray() ? inside(element, outer) : outer, found, around)) continue;
        Map<String, String> values = null;
        if (outer != null) {
          values = new LinkedHashMap<>();
          // Its own values, under the path from the nearest enclosing node ("items.msku"), win
          // over the outer ones.
          if (element.isObject()) flatten(element, below + options.separator, values);
          outer.forEach(values::putIfAbsent);
        }
        // found and around always grow together, keeping their indexes matched.
        found.add(element);
        around.add(values);
      }
      return true;
    }
    boolean reached = false;
    // A name step on an array walks each element, which then encloses what lies below; a number
    // step indexes the array instead.
    if (node.isArray() && !steps[at].matches("\\d+")) {
      for (JsonNode element : node) reached |= reach(element, steps, at, inside(element, outer), "", found, around, pointer);
      return reached;
    }
    // For "/payload/Orders" the payload's values reach every order, whose own values appear again
    // as "Orders.AmazonOrderId".
    if (node.isObject() && at > 0) return reach(node.get(steps[at]), steps, at + 1, inside(node, outer), steps[at], found, around, pointer);
    // The starting node is not counted as enclosing, so the document's own values are not spread
    // into rows.
    return reach(node.isArray() ? node.get(Integer.parseInt(steps[at])) : node.get(steps[at]), steps, at + 1, outer,
        below.isEmpty() ? steps[at] : below + options.separator + steps[at], found, around, pointer);
  }

  /**
   * The rows in a node reached at a data path alternative (null: the document, below no alternative yet): those of
   * the nearest alternatives below it that are reached in it, of lists side by side each
   * ("/payload/rates,/payload/ineligibleRates"). So each element chooses for itself, whatever page it is on: an item
   * with issues gives them, one without or with none ("issues": []) gives itself ("/json/items,/json/items/issues").
   * A list is the node's own when the node lies in a list (listed) or a single item's answer holds it too
   * ("/json/issues" beside "/json/items/issues"); such a list counts as reached only where it gives rows, while an
   * empty list of the rows ("/json/items" of a search) still leaves its node no row. False when none is reached.
   */
  private boolean within(JsonNode node, String pointer, boolean listed, Map<String, String> outer, List<JsonNode> found,
      List<Map<String, String>> around) {
    Map<String, List<JsonNode>> reached = new LinkedHashMap<>();
    Map<String, List<Map<String, String>>> reachedAround = new LinkedHashMap<>();
    for (String other : alternatives) {
      // Only alternatives strictly below the pointer are tried (all of them at the document); one
      // listed twice is tried once.
      if (pointer != null && !other.startsWith(pointer + "/") || reached.containsKey(other)) continue;
      String rest = other.substring(pointer == null ? 0 : pointer.length());
      List<JsonNode> rows = new ArrayList<>();
      List<Map<String, String>> rowsAround = new ArrayList<>();
      if (reach(node, rest.isEmpty() ? new String[0] : rest.substring(1).split("/"), 0, outer, "", rows, rowsAround, other)
          && (pointer == null || !rows.isEmpty()
              || !listed && alternatives.stream().noneMatch(each -> !each.equals(other) && each.endsWith(rest)))) {
        reached.put(other, rows);
        reachedAround.put(other, rowsAround);
      }
    }
    for (String other : reached.keySet()) {
      // An alternative below another reached one is dropped: its rows come, item by item, through
      // that one's elements.
      if (reached.keySet().stream().noneMatch(above -> other.startsWith(above + "/"))) {
        found.addAll(reached.get(other));
        around.addAll(reachedAround.get(other));
      }
    }
    return !reached.isEmpty();
  }

  /** The values that hold for the rows inside the node: its own (an object's), then those of the nodes around it. */
  private Map<String, String> inside(JsonNode node, Map<String, String> outer) {
    Map<String, String> values = new LinkedHashMap<>();
    if (node.isObject()) flatten(node, "", values);
    // Nearer values win: putIfAbsent keeps the node's own over the same names from further out.
    if (outer != null) outer.forEach(values::putIfAbsent);
    return values;
  }

  private void flatten(JsonNode node, String prefix, Map<String, String> row) {
    Iterator<Map.Entry<String, JsonNode>> fields = node.fields();
    while (fields.hasNext()) {
      Map.Entry<String, JsonNode> field = fields.next();
      String name = prefix + field.getKey();
      JsonNode value = field.getValue();
      if (value.isNull()) continue;
      // {"a":{"b":1}} gives "a" = {"b":1} and "a.b" = 1.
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

  /** A JSON pointer for a path: "/json/payload/Orders", "json/payload/Orders", "payload/Orders" and "/payload/Orders" name one node. */
  static String pointer(String path) {
    String p = path.trim();
    if (p.equals("/json") || p.equals("json")) return "";
    if (p.startsWith("/json/") || p.startsWith("json/")) p = p.substring(p.indexOf('/', 1));
    if (p.endsWith("/")) p = p.substring(0, p.length() - 1);
    if (!p.isEmpty() && !p.startsWith("/")) p = "/" + p;
    // "/json/items[0]/sku" becomes "/items/0/sku".
    return p.replaceAll("\\[(\\d+)\\]", "/$1");
  }

  static JsonNode find(JsonNode document, String path) {
    JsonNode node = document.at(pointer(path));
    // A JSON null is returned as a node, so callers also check isNull.
    return node.isMissingNode() ? null : node;
  }
}
