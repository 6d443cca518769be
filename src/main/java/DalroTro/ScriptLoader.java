package DalroTro;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

// Reads a table's schema file (found as SchemaManager finds it, in Location or the driver's own copy) as the column
// items of a schema script: "info:name", "info:type" (data, or input/output of a procedure), "info:datatype",
// "info:iskey", "info:description", "info:isreadonly", "info:required", "info:columnsize" and every "other:" value.
public class ScriptLoader {
  private final SchemaManager schema;

  /** The schema of the settings' Location, or of the location given. */
  public ScriptLoader(ConnectionSettings settings, String location) {
    // The settings are copied, so setting Location here never changes the caller's settings.
    ConnectionSettings values = new ConnectionSettings();
    ConfigReader.copySettings(settings, values, true);
    if (location != null) values.set("Location", location);
    this.schema = new SchemaManager(values);
  }

  public TableDefinition load(String name) throws ProviderException {
    TableDefinition table = schema.getTable(name);
    // A table that cannot be found is an error here, never a null result.
    if (table == null) throw Errors.create("The schema of '" + name + "' cannot be read.");
    return table;
  }

  public List<ConnectionSettings> getColumns(TableDefinition table) {
    List<ConnectionSettings> items = new ArrayList<>();
    for (ColumnMeta column : table.getColumns()) {
      ConnectionSettings item = new ConnectionSettings();
      String kind = column.getAttribute("kind");
      item.set("info:name", column.getName());
      // Any element other than "input" or "output" (a table's "column") is reported as data.
      item.set("info:type", "input".equals(kind) || "output".equals(kind) ? kind : "data");
      // A missing or empty type is reported as "string".
      item.set("info:datatype", ConfigReader.defaultIfEmpty(column.getAttribute("type"), "string"));
      item.set("info:iskey", String.valueOf(column.isKey()));
      item.set("info:description", column.getDescription());
      item.set("info:isreadonly", String.valueOf(column.isReadOnly()));
      item.set("info:required", String.valueOf(column.isRequired()));
      // A size of 0, or -1 for none, is left out.
      if (column.getColumnSize() > 0) item.set("info:columnsize", String.valueOf(column.getColumnSize()));
      for (Map.Entry<String, String> property : column.getProperties().entrySet()) {
        // Only the other: values pass through as they are; the rest appear under the info: names
        // above.
        if (property.getKey().startsWith("other:")) item.set(property.getKey(), property.getValue());
      }
      items.add(item);
    }
    return items;
  }
}
