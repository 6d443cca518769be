package DalroTro;

import java.util.Hashtable;

// The connection's last SELECT result per table (QueryReportProcessor stores each result it builds),
// with the statement it answered.
public class ResultCache {
  private final Hashtable<String, Object[]> results = new Hashtable<String, Object[]>();

  /** Keeps the result as the table's last one (a SELECT without FROM under the empty name). */
  public void store(TableDefinition table, QueryRequest query, ResultCursor result) {
    // Keys are lower-cased, so names that differ only in case share one entry; a new result
    // replaces the table's previous one.
    results.put(table == null ? "" : table.getName().toLowerCase(), new Object[] {query, result});
  }
}
