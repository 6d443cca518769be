package DalroTro;

// A SELECT built in code whose text is run (ListingsItemsRequest): a SelectStatement (the parsed statement's other name) with its columns, its FROM (a schema table or a VALUES table from SelectBuilder.named) and its WHERE set in code, and toString its SQL text.
public class SelectQuery extends SelectStatement {
  private final SelectQuery parent;

  /** A query, inside the parent query (null: a query of its own). */
  public SelectQuery(SelectQuery parent) {
    this.parent = parent;
  }

  public void setColumns(ExpressionList columns) {
    // Cleared first, so these columns replace the ones set before. Each item must be a
    // NamedExpression, or the cast throws.
    this.columns.clear();
    for (Object column : columns) this.columns.add((NamedExpression) column);
  }

  /** Sets the WHERE, in place of the one set before. */
  public void where(AbstractHandler condition) {
    setCriteria(condition);
  }

  /** Takes the FROM table (and its alias) of the statement. */
  public void setFrom(SelectStatement from) {
    this.table = from.table;
    this.alias = from.alias;
  }

  @Override
  public String toString() {
    StringBuilder text = new StringBuilder("SELECT ");
    // Only each column's name is written, not its expression or alias.
    for (int i = 0; i < columns.size(); i++) text.append(i > 0 ? ", " : "").append(columns.get(i).getName());
    text.append(" FROM ");
    // Read before FROM is written, because the empty VALUES case below prefixes it.
    String where = getCriteria() == null ? null : getCriteria().toString();
    if (table instanceof DerivedTable) {
      text.append("(VALUES ");
      java.util.List<Expression[]> rows = ((DerivedTable) table).getRows();
      for (int r = 0; r < rows.size(); r++) text.append(r > 0 ? ", " : "").append(new ValueList(rows.get(r)));
      ColumnMeta[] names = ((DerivedTable) table).getDefinition().getAll();
      // No rows: an empty row set, written as one row of NULLs that the WHERE leaves out (VALUES takes one row or more).
      if (rows.isEmpty()) {
        // With two columns this writes (NULL, NULL), and a WHERE x becomes 1 = 0 AND (x).
        text.append("(").append(String.join(", ", java.util.Collections.nCopies(names.length, "NULL"))).append(")");
        where = "1 = 0" + (where == null ? "" : " AND (" + where + ")");
      }
      // The names from the table's definition label the VALUES columns by position.
      text.append(") AS ").append(alias).append(" (");
      for (int c = 0; c < names.length; c++) text.append(c > 0 ? ", " : "").append(names[c].getName());
      text.append(")");
    } else {
      // A table must be set by now; with none, this throws NullPointerException.
      text.append(table.getName());
    }
    if (where != null) text.append(" WHERE ").append(where);
    return text.toString();
  }
}
