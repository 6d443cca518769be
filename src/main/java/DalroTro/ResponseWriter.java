package DalroTro;

import java.util.Hashtable;
import java.util.Vector;

// The base of the writers that turn a script's rows into a response: the selected columns and their display names.
public abstract class ResponseWriter {
  /** The selected column names under their local names (a prefix such as "rss:" left off); empty selects every column. */
  protected Hashtable selectedColumns = new Hashtable();
  /** Whether the columns come from the selection rather than from the first row. */
  protected boolean useSchemaColumns = false;
  /** Whether headers show the column names as they are rather than their display names. */
  protected boolean rawNames = false;
  private final Vector selection = new Vector();

  /** Reads the selection (comma-separated names, "*" for all) and the raw_names flag of the options. */
  public void start(ExecutionContext context) throws ProviderException {
    String columns = context.getValueItem() == null ? null : context.getValueItem().get("columns");
    if (!ConfigReader.isEmpty(columns)) {
      for (String column : columns.split(",")) {
        // Keyed by local name, so a later name with the same local name replaces the earlier one
        // there, while selection keeps both in order.
        selectedColumns.put(localName(column.trim()), column.trim());
        selection.add(column.trim());
      }
    }
    useSchemaColumns = !selection.isEmpty() && !selectedColumns.containsKey("*");
    rawNames = ScriptUtil.hasFlag("raw_names", context.options);
  }

  public abstract void writeRow(ExecutionContext context, DataItem row) throws ProviderException;

  /** The selected columns in the order the request names them; a name the row does not hold reads the row's value of its local name ("title": "rss:title"). */
  protected Vector getColumns(DataItem row) {
    Vector columns = new Vector();
    for (Object selected : selection) {
      String column = (String) selected;
      // A name the row lacks is replaced by the first row name with the same local name. When none
      // matches, the selected name is kept as it is.
      if (!row.contains(column)) {
        for (String name : row.getNames()) {
          if (localName(name).equals(localName(column))) {
            column = name;
            break;
          }
        }
      }
      columns.add(column);
    }
    return columns;
  }

  /** The name without its prefix (the whole name when it is not a prefixed name). */
  private static String localName(String name) {
    FieldInfo field = ScriptUtil.getField(name);
    return field == null ? name : field.name;
  }

  /** The name as shown to a reader: its underscores as spaces. */
  protected String getDisplayName(String columnName) {
    // Only underscores change: first_name becomes "first name", and case is kept.
    return columnName == null ? null : columnName.replace('_', ' ');
  }

  /** The path a column's values come from; the columns of these writers name none, so null. */
  protected String getSourcePath(String columnName) {
    return null;
  }

  /** The value as written for a column with a source path: as it is. */
  protected String formatValue(String value, String sourcePath) {
    return value;
  }
}
