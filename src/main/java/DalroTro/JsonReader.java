package DalroTro;

// Another name for JsonParser as the instance credentials read a JSON answer (setSource, validate, hasPath, getCurrentValue).
public class JsonReader extends JsonParser {
  public void setSource(String source) {
    setInput(source);
  }

  public void validate() throws JsonException {
    parse();
  }

  public boolean hasPath(String path) {
    return hasXPath(path);
  }

  /**
   * The Jackson JsonNode the reader stands on, typed as Object; null before a path is found.
   */
  public Object getCurrentValue() {
    return getCurrentNode();
  }
}
