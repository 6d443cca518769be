package DalroTro;

// JSON text that could not be read; the code also catches it as JsonFormatException and JsonParseException.
public class JsonException extends ProviderException {
  public JsonException(String message) {
    // Every JSON error is raised with the same "json" first argument.
    super("json", message);
  }
}
