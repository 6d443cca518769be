package DalroTro;

// Helpers over a parsed SELECT's items and tables.
public class StatementUtils {

  /** Whether the select item names its table (a qualified column, or an item made for a table). */
  public static boolean hasTableName(NamedExpression column) {
    // A table set on the item decides first. Otherwise only a column reference or wildcard with a
    // qualifier, such as t.a or t.*, names its table.
    return column.getTable() != null || (column instanceof ColumnReference && ((ColumnReference) column).getQualifier() != null)
        || (column instanceof WildcardColumn && ((WildcardColumn) column).getQualifier() != null);
  }

  /** The tables of FROM and its joins, in order. */
  public static NodeList<TableReference> collectTables(SelectStatement select) {
    NodeList<TableReference> tables = new NodeList<TableReference>();
    // A null SELECT, or one with no FROM table, gives an empty list. Joins are read only when
    // there is a FROM table.
    if (select != null && select.getTable() != null) {
      tables.add(select.getTable());
      for (SelectStatement.Join join : select.getJoins()) tables.add(join.table);
    }
    return tables;
  }
}
