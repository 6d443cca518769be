package DalroTro;

import java.sql.SQLException;
import java.sql.Types;

// Works out the result column of each select item of a statement (its name and type over the statement's
// tables) for a schema-only query.
public class ColumnResolver {
  /** The statement's tables, which every item is resolved over. */
  private final EvaluationContext tables;

  public ColumnResolver(StatementContext context, SelectStatement statement) {
    tables = new EvaluationContext(null, context != null && context.isCaseSensitive());
    for (TableReference table : StatementUtils.collectTables(statement)) {
      TableDefinition definition = TableRegistry.definitionOf(table);
      // A table without a definition still counts, with no columns, so its items fail to type
      // below.
      tables.addTable(null, table.getName(), definition == null ? new ColumnMeta[0] : definition.getAll());
    }
  }

  /** Adds the item's column to the collector, or records why it has none. */
  public void resolve(NamedExpression column, SchemaCollector collector) {
    // A plain column item has no inner expression and is typed as itself.
    Expression expression = column.getExpression() != null ? column.getExpression() : column;
    String label = column.getAlias() != null ? column.getAlias() : column.getName();
    try {
      collector.add(new ColumnMeta(label, expression.getSqlType(tables), 2000));
    } catch (SQLException e) {
      // A flexible collector takes the item as text; otherwise the failure is recorded.
      if (collector.isFlexible()) collector.add(new ColumnMeta(label, Types.VARCHAR, 2000));
      else collector.setError(e);
    }
  }
}
