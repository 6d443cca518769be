package DalroTro;

import java.io.IOException;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

// Reads JSON text (Jackson) to check that it is well formed.
public class JsonParser {
  private static final ObjectMapper MAPPER = new ObjectMapper();
  private String input;

  public void setInput(String input) {
    this.input = input;
  }

  /** Reads the whole input; a JsonException says what is wrong. */
  public void parse() throws JsonException {
    try {
      // A null input, or a read that gives no node, counts as an empty text, not as a syntax
      // error.
      if (input == null || (document = MAPPER.readTree(input)) == null) throw new JsonException("The JSON text is empty.");
      // A path set earlier is tried on each new document, so getValue can be read straight after
      // parse.
      if (xpath != null) hasXPath(xpath);
    } catch (IOException e) {
      throw new JsonException(ConfigReader.getErrorMessage(e));
    }
  }

  /** Reads the whole input, as parse does. */
  public void parseAll() throws JsonException {
    parse();
  }

  // Values of the parsed document are read by paths: "/json" is the root, a name an object's member,
  // "[n]" the n-th element (from 1) of an array, e.g. "/json/credentialSet/[1]/roleArn".
  private JsonNode document;
  private JsonNode current;
  private String xpath;

  /** The document is always built; the setting is there for the callers that ask for it. */
  public void setBuildDom(boolean buildDom) {
  }

  /** An option "name=value" of the reader: none changes how this reader reads. */
  public void config(String option) {
  }

  /** The path the reader stands on after parse, when the document has it. */
  public void setXPath(String xpath) {
    this.xpath = xpath;
  }

  public void setInputData(String input) {
    setInput(input);
  }

  /** Whether the parsed document has the path; if so the reader stands on it (getValue). */
  public boolean hasXPath(String path) {
    JsonNode node = document;
    String[] steps = path.split("/");
    // Steps start at index 2: "/json/a".split("/") is ["", "json", "a"].
    for (int i = 2; i < steps.length && node != null; i++) {
      String step = steps[i];
      // "[n]" counts from 1, so it reads element n-1; "[0]" and a name on an array find nothing.
      node = step.matches("\\[\\d+\\]") ? node.get(Integer.parseInt(step.substring(1, step.length() - 1)) - 1) : node.get(step);
    }
    // A JSON null counts as not found, as does a path not starting with "/json".
    if (node == null || node.isMissingNode() || node.isNull() || !path.startsWith("/json")) return false;
    current = node;
    return true;
  }

  /** The value the reader stands on: a text, number or boolean as text, an object or array as JSON. */
  public String getValue() {
    return current == null ? null : current.isValueNode() ? current.asText() : current.toString();
  }

  /** The node the reader stands on, or null. */
  public Object getCurrentNode() {
    return current;
  }
}
