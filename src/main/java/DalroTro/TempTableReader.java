/*
 * Turns the JSON text given for an aggregate column into rows. read trims and parses the text,
 * takes an array's elements (or a lone object) as rows, and stores each field under the internal
 * table's spelling of its column name. getRows then returns those rows, so read must run first; a
 * second read appends the rows again, as the list is never cleared.
 */
package DalroTro;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

// Reads the rows given for an aggregate column (an internal table such as ItemsInternal): a JSON array of objects, or one object, whose names are the internal table's columns.
public class TempTableReader {
  private final ConnectionContext connection;
  private final List<SchemaColumn> columns;
  private final String value;
  private final String schemaName;
  private final List<ConnectionSettings> rows = new ArrayList<ConnectionSettings>();

  public TempTableReader(ConnectionContext connection, List<SchemaColumn> columns, String value, String schemaName) {
    this.connection = connection;
    this.columns = columns;
    this.value = value;
    this.schemaName = schemaName;
  }

  public void read() throws ProviderException {
    String text = value == null ? "" : value.trim();
    // A null value counts as empty, so it is refused here, as are a bare number or string, with
    // the value shown.
    if (!text.startsWith("[") && !text.startsWith("{")) {
      throw Errors.create("The value of '" + schemaName + "' must be a JSON array of rows or a JSON object: " + value);
    }
    JsonNode root;
    try {
      root = new ObjectMapper().readTree(text);
    } catch (java.io.IOException e) {
      throw Errors.create("The rows given for '" + schemaName + "' are not valid JSON: " + e.getMessage());
    }
    List<JsonNode> elements = new ArrayList<JsonNode>();
    // An array's elements become rows in order; any other root is one row, so {"a":1} gives a
    // single row.
    if (root.isArray()) root.forEach(elements::add); else elements.add(root);
    for (JsonNode element : elements) {
      DataItem row = new DataItem();
      Iterator<Map.Entry<String, JsonNode>> fields = element.fields();
      while (fields.hasNext()) {
        Map.Entry<String, JsonNode> field = fields.next();
        // Scalars keep their text, so 5 is stored as "5"; nested objects and arrays are stored as
        // their JSON text.
        row.set(columnName(field.getKey()), field.getValue().isValueNode() ? field.getValue().asText() : field.getValue().toString());
      }
      rows.add(row);
    }
  }

  /** The internal table's own spelling of a name, or the name as given. */
  private String columnName(String name) {
    for (SchemaColumn column : columns) {
      if (column.getName().equalsIgnoreCase(name)) return column.getName();
    }
    return name;
  }

  public ConnectionSettings[] getRows() {
    return rows.toArray(new ConnectionSettings[0]);
  }
}
