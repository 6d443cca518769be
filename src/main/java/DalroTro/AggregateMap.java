package DalroTro;

import java.util.ArrayList;
import java.util.List;

// The columns of the tables AutoCache cached and the cache names they map to; applyTo hands the mapping
// to the request run over the cache (as its variables "catalog.schema.table[column]").
public class AggregateMap {
  private final List<String> columns = new ArrayList<String>();
  private final List<String[]> mappings = new ArrayList<String[]>();

  public void addColumn(String catalog, String schema, String table, String column) {
    columns.add(key(catalog, schema, table, column));
  }

  public void addMapping(String catalog, String schema, String table, String column, String mapped) {
    mappings.add(new String[] {key(catalog, schema, table, column), mapped});
  }

  public void applyTo(QueryRequest request) {
    for (String[] mapping : mappings) request.setVariable(mapping[0], mapping[1]);
  }

  static String key(String catalog, String schema, String table, String column) {
    return (catalog == null ? "" : catalog) + "." + (schema == null ? "" : schema) + "." + table + "[" + column + "]";
  }
}
