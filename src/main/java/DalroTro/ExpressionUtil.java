package DalroTro;

// Helpers over expression trees.
public class ExpressionUtil {

  /** Whether the value is computed by an expression rather than read from a column as it is. */
  public static boolean isComputed(Expression expression) {
    // A null expression counts as not computed; any node other than ColumnReference counts as
    // computed, constants included.
    return expression != null && !(expression instanceof ColumnReference);
  }
  /** The table columns that the select list names as plain columns, each with its table name. */
  public static ColumnList<ColumnMeta> collectColumns(SelectStatement select) throws java.sql.SQLException {
    // A null statement gives null, not an empty list.
    if (select == null) return null;
    EvaluationContext context = new EvaluationContext(new ParameterList(), false);
    // Joined tables are added only when there is a main table.
    if (select.getTable() != null) {
      addTable(context, select.getTable(), select.getAlias());
      for (SelectStatement.Join join : select.getJoins()) addTable(context, join.table, join.alias);
    }
    ColumnList<ColumnMeta> columns = new ColumnList<ColumnMeta>();
    for (NamedExpression item : select.getColumns()) {
      // Computed items are skipped, so the list can be shorter than the select list and positions
      // need not match. For example, "SELECT a, 1, b" gives two columns.
      if (item instanceof ColumnReference) {
        columns.add(context.findColumn(((ColumnReference) item).getQualifier(), item.getName()));
      }
    }
    return columns;
  }

  private static void addTable(EvaluationContext context, TableReference table, String alias) {
    TableDefinition definition = TableRegistry.definitionOf(table);
    // A table with no definition is added with no columns, so its column names do not resolve.
    context.addTable(alias, table.getName(), definition == null ? new ColumnMeta[0] : definition.getAll());
  }

  /** Whether the condition has a value of its own: it names no column and no parameter. */
  public static boolean canEvaluate(AbstractHandler condition, boolean caseSensitive) {
    try {
      // Any SQLException gives false, whatever its cause.
      evaluate(condition, caseSensitive);
      return true;
    } catch (java.sql.SQLException e) {
      return false;
    }
  }

  /** The value of a condition that needs no row and no parameter (canEvaluate). */
  public static DataValue evaluate(AbstractHandler condition, boolean caseSensitive) throws java.sql.SQLException {
    // An empty parameter list and no tables, so a column or parameter name fails.
    return condition.evaluate(new EvaluationContext(new ParameterList(), caseSensitive));
  }

  /** Whether the FROM name stands for no table at all (an empty name). */
  public static boolean isDummyTable(String name) {
    return ConfigReader.isNullOrEmpty(name);
  }
}
