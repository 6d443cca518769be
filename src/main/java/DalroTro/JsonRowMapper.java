package DalroTro;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

// Maps a JSON answer into rows of a context's output item (Jackson): one row per element at each repeat path (an
// array gives one per item), holding the element's plain values by name and the values of the renamed paths
// (a path with "%" makes one row per member there, or per element of a member that is an array, the member's name
// under the given column). Each row starts empty; the listener sees it, and with pushRows the mapper also pushes it.
public class JsonRowMapper {
  private static final ObjectMapper MAPPER = new ObjectMapper();
  private final ServiceContext context;
  private List<String> repeatPaths = new ArrayList<String>();
  private Hashtable<String, String> pathRenames = new Hashtable<String, String>();
  private Hashtable<String, String> nonArrayPaths = new Hashtable<String, String>();
  private RowListener listener;
  /**
   * On by default; when off, only the listener sees each row.
   */
  private boolean pushRows = true;

  public JsonRowMapper(ServiceContext context) {
    this.context = context;
  }

  public void setRepeatPaths(List<String> repeatPaths) { this.repeatPaths = repeatPaths; }
  public void setListener(RowListener listener) { this.listener = listener; }
  public void setPathRenames(Hashtable<String, String> pathRenames) { this.pathRenames = pathRenames; }
  public void setNonArrayPaths(Hashtable<String, String> nonArrayPaths) { this.nonArrayPaths = nonArrayPaths; }
  public void setPushRows(boolean pushRows) { this.pushRows = pushRows; }

  /** Maps the JSON text (empty: no rows). */
  public void map(String json) throws ProviderException {
    // Null or empty text maps nothing and leaves the output as it is.
    if (ConfigReader.isNullOrEmpty(json)) return;
    JsonNode document;
    try {
      document = MAPPER.readTree(json);
    } catch (IOException e) {
      throw new JsonException("Invalid JSON in the response: " + ConfigReader.getErrorMessage(e));
    }
    // With member paths set, the repeat paths are not used at all.
    if (!nonArrayPaths.isEmpty()) {
      // Hashtable order is unspecified, so rows of different member paths come in no fixed order.
      for (Map.Entry<String, String> path : nonArrayPaths.entrySet()) {
        // Each key must hold '%'; the text before it names the object whose members give rows:
        // "/json/rates/%" gives one per member of "/json/rates/".
        String prefix = path.getKey().substring(0, path.getKey().indexOf('%'));
        JsonNode parent = find(document, prefix);
        // A missing parent, or one that is not an object, gives no rows.
        for (Iterator<Map.Entry<String, JsonNode>> members = parent == null ? null : parent.fields(); members != null && members.hasNext();) {
          Map.Entry<String, JsonNode> member = members.next();
          // a member that is an array gives a row per element
          for (JsonNode element : member.getValue().isArray() ? member.getValue() : java.util.List.of(member.getValue())) {
            row(document, prefix + member.getKey(), element, path.getValue(), member.getKey());
          }
        }
      }
      return;
    }
    for (String repeatPath : repeatPaths) {
      JsonNode node = find(document, repeatPath);
      // A missing or null repeat path is skipped; the others still map.
      if (node == null || node.isNull()) continue;
      if (node.isArray()) {
        for (JsonNode element : node) row(document, repeatPath, element, null, null);
      } else {
        row(document, repeatPath, node, null, null);
      }
    }
  }

  /** Maps one row (with the member name under nameColumn, when given) into the output item, emptied first. */
  private void row(JsonNode document, String repeatPath, JsonNode element, String nameColumn, String name) throws ProviderException {
    // Emptied first so no value of the previous row carries over.
    for (String old : context.getOutput().getNames()) context.getOutput().remove(old);
    // Set before the element's values, so a member of the same name overwrites it.
    if (nameColumn != null) context.setOutput(nameColumn, name);
    // Only direct members: nested objects and arrays go in as JSON text, nulls are left out, and a
    // plain value element adds none.
    for (Iterator<Map.Entry<String, JsonNode>> fields = element.fields(); fields.hasNext();) {
      Map.Entry<String, JsonNode> field = fields.next();
      if (!field.getValue().isNull()) context.setOutput(field.getKey(), text(field.getValue()));
    }
    // A rename key is read in the element only when it starts with this text:
    // "/json/payload/Orders/AmazonOrderId" reads "/AmazonOrderId" in each order.
    String base = "/json" + JsonResultReader.pointer(repeatPath);
    for (Map.Entry<String, String> rename : pathRenames.entrySet()) {
      String path = rename.getKey();
      // a path below the repeat path is read in the element, any other in the whole answer
      JsonNode value = path.startsWith(base + "/") ? find(element, path.substring(base.length())) : find(document, path);
      if (value != null && !value.isNull()) context.setOutput(rename.getValue(), text(value));
    }
    if (listener != null) listener.onRow(context);
    if (pushRows) context.pushRow();
  }

  private static String text(JsonNode value) {
    return value.isValueNode() ? value.asText() : value.toString();
  }

  /** The node at the path; a step into an array goes on in its first element. */
  private static JsonNode find(JsonNode node, String path) {
    for (String step : JsonResultReader.pointer(path).split("/")) {
      if (step.isEmpty()) continue;
      if (node != null && node.isArray() && step.matches("\\d+")) {
        node = node.get(Integer.parseInt(step));
        continue;
      }
      // "/json/items/sku" on an array of items reads the first item's sku; an empty array gives
      // null.
      if (node != null && node.isArray()) node = node.size() == 0 ? null : node.get(0);
      node = node == null ? null : node.get(step);
    }
    return node;
  }
}
