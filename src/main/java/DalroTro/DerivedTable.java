package DalroTro;

import java.util.List;

// A table whose rows are written in the statement: (VALUES (...), ...) AS name(columns).
public class DerivedTable extends TableReference {
  private final TableDefinition definition;
  private final List<Expression[]> rows;

  public DerivedTable(TableDefinition definition, StatementContext context, List<Expression[]> rows) throws Exception {
    super(definition, context);
    this.definition = definition;
    this.rows = rows;
  }

  /**
   * A VALUES table built in code (ListingsItemsRequest): its name, the table its rows were read from, its rows (each a
   * ValueList) and its text columns (each a NamedExpression).
   */
  public DerivedTable(String name, String tableName, ExpressionList values, ExpressionList columns) throws Exception {
    // Built in code, there is no statement context, so it is null.
    this(definitionOf(name, tableName, columns), null, rowsOf(values));
  }

  private static TableDefinition definitionOf(String name, String tableName, ExpressionList columns) {
    List<ColumnMeta> metas = new java.util.ArrayList<ColumnMeta>();
    // Every column is VARCHAR of size 2000, whatever its values; a column that is not a
    // NamedExpression fails the cast.
    for (Object column : columns) metas.add(new ColumnMeta(((NamedExpression) column).getName(), java.sql.Types.VARCHAR, 2000));
    return new TableDefinition(null, null, name, "TABLE", "The rows of " + tableName + ".", metas, false, null);
  }

  private static List<Expression[]> rowsOf(ExpressionList values) {
    List<Expression[]> rows = new java.util.ArrayList<Expression[]>();
    // Each row must be a ValueList; its items become the row, in order.
    for (Object row : values) rows.add(((ValueList) row).getItems());
    return rows;
  }

  public List<Expression[]> getRows() {
    return rows;
  }

  public TableDefinition getDefinition() {
    return definition;
  }

  @Override
  public Object clone() {
    try {
      // The copy shares this definition, context and row list; nothing is copied deeply.
      return new DerivedTable(definition, context, rows);
    } catch (Exception e) {
      // The constructor declares Exception but clone cannot, so a failure is rethrown unchecked.
      throw new IllegalStateException(e);
    }
  }
}
