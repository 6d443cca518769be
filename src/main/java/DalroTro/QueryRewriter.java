package DalroTro;

import java.util.List;

// Rewrites a SELECT whose select list has a '*' (SelectStatement.needsRewrite) into one that names the
// tables' columns; the rewritten request keeps the SQL text, since it gives the same rows.
public class QueryRewriter {

  /** The rewritten request, or the same request when there is nothing to rewrite. */
  public static QueryRequest rewrite(QueryRequest request, BaseCursorStatement statement) throws Exception {
    SelectStatement select = request.getSelect();
    // No SELECT, or no '*' to expand, returns the same request object.
    if (select == null || !select.needsRewrite()) return request;
    EvaluationContext tables = new EvaluationContext(null, false);
    // Without a FROM table no tables are registered, so any '*' finds none and the request comes
    // back unchanged.
    if (select.getTable() != null) {
      addTable(tables, select.getTable(), select.getAlias());
      for (SelectStatement.Join join : select.getJoins()) addTable(tables, join.table, join.alias);
    }
    SelectStatement rewritten = new SelectStatement();
    for (NamedExpression item : select.getColumns()) {
      if (!(item instanceof WildcardColumn)) {
        rewritten.columns.add(item);
        continue;
      }
      List<Integer> found = tables.findTables(((WildcardColumn) item).getQualifier());
      // A '*' whose qualifier names no table gives up the whole rewrite, not just that item.
      if (found.isEmpty()) return request;
      for (int t : found) {
        // Each column is qualified by its table's alias; a table with no definition has no
        // columns, so its '*' expands to nothing.
        for (ColumnMeta column : tables.getColumns(t)) rewritten.columns.add(new ColumnReference(tables.getAlias(t), column.getColumnName()));
      }
    }
    // Every clause but the select list is carried over; the lists are new, their expressions
    // shared.
    rewritten.distinct = select.distinct;
    rewritten.table = select.table;
    rewritten.alias = select.alias;
    rewritten.joins.addAll(select.joins);
    rewritten.criteria = select.criteria;
    rewritten.groupBy.addAll(select.groupBy);
    rewritten.having = select.having;
    rewritten.orderBy.addAll(select.orderBy);
    rewritten.limit = select.limit;
    rewritten.offset = select.offset;
    // Cloned so the caller's request keeps its original SELECT; the clone keeps the text and
    // variables.
    QueryRequest result = (QueryRequest) request.clone();
    result.select = rewritten;
    return result;
  }

  private static void addTable(EvaluationContext tables, TableReference table, String alias) {
    TableDefinition definition = TableRegistry.definitionOf(table);
    tables.addTable(alias, table.getName(), definition == null ? new ColumnMeta[0] : definition.getAll());
  }
}
