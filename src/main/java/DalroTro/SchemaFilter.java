package DalroTro;

import java.util.Hashtable;

// The columns and options a schema-only cursor (FilteredSchemaCursor) gives its result by.
public class SchemaFilter {
  private final ColumnMeta[] columns;
  /**
   * Hashtable takes no null, so a null name or value throws; a repeated name replaces the earlier
   * value.
   */
  private final Hashtable<String, String> options = new Hashtable<String, String>();

  public SchemaFilter(StatementContext context, SelectStatement statement, ColumnMeta[] columns) {
    // Only the columns are kept; context and statement are not stored.
    this.columns = columns;
  }

  public void setOption(String name, String value) {
    options.put(name, value);
  }
}
