package DalroTro;

import java.util.Hashtable;

// What a built result was made from: the statement, its output columns, its parameter values and its
// FROM table, with named properties (such as "DataMetadata", the definitions of its tables).
public class ResultContext {
  private final QueryRequest query;
  private final ColumnMeta[] columns;
  private final ParameterList parameters;
  private final TableDefinition table;
  /**
   * Starts as an empty table; setProperties puts the caller's table in its place instead of
   * merging, so later changes to that table show here.
   */
  private Hashtable<String, Object> properties = new Hashtable<String, Object>();

  /**
   * The arrays and lists are kept as given, not copied.
   */
  public ResultContext(QueryRequest query, ColumnMeta[] columns, ParameterList parameters, TableDefinition table) {
    this.query = query;
    this.columns = columns;
    this.parameters = parameters;
    this.table = table;
  }

  public QueryRequest getQuery() {
    return query;
  }

  public void setProperties(Hashtable<String, Object> properties) {
    this.properties = properties;
  }
}
