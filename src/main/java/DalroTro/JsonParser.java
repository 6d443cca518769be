package DalroTro;

import java.io.IOException;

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
      if (input == null || MAPPER.readTree(input) == null) throw new JsonException("The JSON text is empty.");
    } catch (IOException e) {
      throw new JsonException(ConfigReader.getErrorMessage(e));
    }
  }

  /** Reads the whole input, as parse does. */
  public void parseAll() throws JsonException {
    parse();
  }
}
