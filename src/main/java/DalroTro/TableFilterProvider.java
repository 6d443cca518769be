package DalroTro;

import java.util.ArrayList;

// Fills a child table's key from its parent table (OrderLastUpdateFilter is the provider's one).
/**
 * Fills a child table's key from its parent: when a statement on the child does not name the key column (with = or
 * IN), applyTo adds "key IN (fixed values)" or "key IN (SELECT parentColumn FROM parent)" to the provider's copy of
 * the statement, for each ParentKey that getParentKeys gives the table. When the provider takes the rows through the
 * parent anyway (throughParent), the statement's own = or IN on the key moves into the parent's query.
 */
public abstract class TableFilterProvider {
  protected ProviderConnection connection;
  protected SchemaManager links;
  protected boolean enabled;

  public TableFilterProvider(ProviderConnection connection, SchemaManager links) {
    this.connection = connection;
    this.links = links;
  }

  /** The keys of the table (by its name) that come from a parent; none when it has no parent. */
  public abstract ArrayList<ParentKey> getParentKeys(String alias) throws ProviderException;

  public void applyTo(SelectStatement stmt, TableReference table) throws ProviderException {
    if (!enabled) {
      return;
    }
    for (ParentKey key : getParentKeys(table.getName())) {
      boolean named = namesKey(stmt.getCriteria(), key.getColumn());
      if (named && !throughParent()) {
        continue;
      }
      if (key.getValues() != null) {
        Expression[] items = new Expression[key.getValues().length];
        for (int i = 0; i < items.length; i++) items[i] = new Literal(ValueType.STRING, key.getValues()[i]);
        stmt.addCondition(new ComparisonExpression(new ColumnReference(null, key.getColumn()), Operator.IN, new ValueList(items)));
      } else {
        SelectStatement parent = new SelectStatement();
        try {
          parent.table = new TableReference(links.getTable(key.getParentTable()), new StatementContext(connection, links));
        } catch (ProviderException e) {
          throw e;
        } catch (Exception e) {
          throw ExceptionUtil.wrap(e);
        }
        parent.columns.add(new NamedExpression(key.getParentColumn(), new ColumnReference(null, key.getParentColumn())));
        if (named) stmt.setCriteria(moveKey(stmt.getCriteria(), key, parent));
        stmt.addCondition(new SubqueryExpression(key.getColumn(), parent));
      }
    }
  }

  /** Whether the rows come through the parent even when the statement names the key; no by default. */
  protected boolean throughParent() {
    return false;
  }

  /** The criteria without their conditions joined by AND that give the key's values: those narrow the parent's query instead. */
  private static AbstractHandler moveKey(AbstractHandler node, ParentKey key, SelectStatement parent) {
    if (node instanceof LogicalExpression && ((LogicalExpression) node).getConnective() == LogicalOperator.And) {
      AbstractHandler left = moveKey((AbstractHandler) ((LogicalExpression) node).getLeft(), key, parent);
      AbstractHandler right = moveKey((AbstractHandler) ((LogicalExpression) node).getRight(), key, parent);
      return left == null ? right : right == null ? left : new LogicalExpression(left, LogicalOperator.And, right);
    }
    if (!(node instanceof ComparisonExpression) || !namesKey(node, key.getColumn())) return node;
    ComparisonExpression comparison = (ComparisonExpression) node;
    parent.addCondition(new ComparisonExpression(new ColumnReference(null, key.getParentColumn()), comparison.getOperator(), comparison.getRight()));
    return null;
  }

  /** Whether a condition joined by AND gives the column's values (= or IN). */
  private static boolean namesKey(Expression node, String column) {
    if (node instanceof LogicalExpression && ((LogicalExpression) node).getConnective() == LogicalOperator.And) {
      return namesKey(((LogicalExpression) node).getLeft(), column) || namesKey(((LogicalExpression) node).getRight(), column);
    }
    if (node instanceof SubqueryExpression) {
      return ((SubqueryExpression) node).getColumnName().equalsIgnoreCase(column);
    }
    if (node instanceof ComparisonExpression) {
      ComparisonExpression comparison = (ComparisonExpression) node;
      Operator operator = comparison.getOperator();
      return (operator == Operator.EQUAL || operator == Operator.IN) && comparison.getLeft() instanceof ColumnReference
          && ((ColumnReference) comparison.getLeft()).getName().equalsIgnoreCase(column);
    }
    return false;
  }
}
