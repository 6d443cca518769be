package DalroTro;

import java.io.IOException;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ContainerNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * Builds a JSON document from values set at paths (Jackson): "/json" is the document, "/json/a/b" a member,
 * "/json/list[0]/name" a member of an array element ("/json/[0]/name" of the document as an array); the objects and arrays on the way are made as needed. JsonWriter
 * is another name for it.
 */
public class JsonBuilder {
  private static final ObjectMapper MAPPER = new ObjectMapper();
  /**
   * An empty object until set is called, so toString first gives "{}".
   */
  private JsonNode root = MAPPER.createObjectNode();

  /** Paths are always created; kept for the callers that ask for it. */
  public void setCreatePaths(boolean createPaths) {
  }

  public void set(String path, String value) throws ProviderException {
    set(path, value, JsonValueType.STRING);
  }

  public void set(String path, String value, int type) throws ProviderException {
    JsonNode node = toNode(value, type);
    String[] steps = steps(path);
    // A path of "/json" alone replaces the whole document with the value.
    if (steps.length == 0) {
      root = node;
      return;
    }
    JsonNode parent = root;
    for (int i = 0; i < steps.length; i++) {
      boolean last = i == steps.length - 1;
      String name = steps[i];
      Integer index = null;
      int bracket = name.indexOf('[');
      if (bracket >= 0) {
        // "list[2]" is name "list" and index 2; the step must end with ']' and hold a whole number
        // between the brackets.
        index = Integer.valueOf(name.substring(bracket + 1, name.length() - 1));
        name = name.substring(0, bracket);
      }
      // "/json/[0]/a": the document is an array
      if (name.isEmpty() && index != null && parent == root && !root.isArray()) parent = root = MAPPER.createArrayNode();
      if (!name.isEmpty()) {
        JsonNode child = parent.get(name);
        if (last && index == null) {
          ((ObjectNode) parent).set(name, node);
          return;
        }
        // An object or array already there is kept, so "/json/a/b" then "/json/a/c" fill one
        // object; anything else is replaced.
        if (child == null || !(child instanceof ContainerNode)) {
          child = index != null ? MAPPER.createArrayNode() : MAPPER.createObjectNode();
          ((ObjectNode) parent).set(name, child);
        }
        parent = child;
      }
      if (index != null) {
        ArrayNode array = (ArrayNode) parent;
        while (array.size() <= index) array.addNull();
        if (last) {
          array.set(index, node);
          return;
        }
        // A slot holding anything but an object is replaced by an empty object before the next
        // step.
        if (!(array.get(index) instanceof ObjectNode)) array.set(index, MAPPER.createObjectNode());
        parent = array.get(index);
      }
    }
  }

  /** Sets the value at the path, as set does. */
  public void add(String path, String value, int type) throws ProviderException {
    set(path, value, type);
  }

  /** Sets the value at the path, as set does. */
  public void put(String path, String value, int type) throws ProviderException {
    set(path, value, type);
  }

  private static JsonNode toNode(String value, int type) throws ProviderException {
    if (value == null || type == JsonValueType.NULL) return MAPPER.nullNode();
    // DataValue spells a boolean TRUE or FALSE
    if (type == JsonValueType.BOOLEAN && (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false"))) {
      return MAPPER.getNodeFactory().booleanNode(Boolean.parseBoolean(value));
    }
    switch (type) {
      case JsonValueType.RAW:
      case JsonValueType.NUMBER:
      case JsonValueType.BOOLEAN:
        try {
          // NUMBER and BOOLEAN text is read as JSON; text that does not read stays a string, and
          // only RAW fails.
          return MAPPER.readTree(value);
        } catch (IOException e) {
          if (type == JsonValueType.RAW) throw new JsonException("Invalid JSON value: " + value);
          return MAPPER.getNodeFactory().textNode(value);
        }
      default:
        return MAPPER.getNodeFactory().textNode(value);
    }
  }

  private static String[] steps(String path) {
    String p = path.trim();
    if (p.startsWith("/json")) p = p.substring(5);
    // Leading and trailing slashes go, so "/json", "/json/" and "" all name the document.
    p = p.replaceAll("^/+|/+$", "");
    return p.isEmpty() ? new String[0] : p.split("/");
  }

  @Override
  public String toString() {
    return root.toString();
  }
}
