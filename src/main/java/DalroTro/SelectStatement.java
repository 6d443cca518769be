package DalroTro;

import java.util.ArrayList;
import java.util.List;

// A parsed SELECT: its columns, tables and joins, WHERE, GROUP BY, HAVING, ORDER BY and LIMIT; the
// code also calls it SelectNode, SelectQuery and SelectBlock.
public class SelectStatement {
  /** A JOIN of a further table: INNER, LEFT or CROSS, with its ON condition (null for CROSS). */
  public static class Join {
    public final String type;
    public final TableReference table;
    public final String alias;
    public final AbstractHandler condition;

    public Join(String type, TableReference table, String alias, AbstractHandler condition) {
      this.type = type;
      this.table = table;
      this.alias = alias;
      this.condition = condition;
    }
  }

  /** An ORDER BY item. */
  public static class SortItem {
    public final Expression expression;
    public final boolean descending;

    public SortItem(Expression expression, boolean descending) {
      this.expression = expression;
      this.descending = descending;
    }
  }

  final NodeList<NamedExpression> columns = new NodeList<NamedExpression>();
  boolean distinct;
  TableReference table;
  String alias;
  final List<Join> joins = new ArrayList<Join>();
  AbstractHandler criteria;
  final List<Expression> groupBy = new ArrayList<Expression>();
  AbstractHandler having;
  final List<SortItem> orderBy = new ArrayList<SortItem>();
  Expression limit;
  Expression offset;

  /**
   * The select items: a WildcardColumn for '*', a ColumnReference for a column, else a
   * NamedExpression holding the expression; each with its alias.
   */
  public NodeList<NamedExpression> getColumns() {
    // This is the live list, so changes made through it change the statement. The same holds for
    // joins, groupBy and orderBy.
    return columns;
  }

  public boolean isDistinct() {
    return distinct;
  }

  /** The table of FROM, or null for a SELECT without FROM. */
  public TableReference getTable() {
    return table;
  }

  public String getTableName() {
    // Gives null without FROM, rather than throwing.
    return table == null ? null : table.getName();
  }

  public String getAlias() {
    return alias;
  }

  public List<Join> getJoins() {
    return joins;
  }

  public AbstractHandler getCriteria() {
    return criteria;
  }

  public void setCriteria(AbstractHandler criteria) {
    this.criteria = criteria;
  }

  /** Adds a condition to WHERE with AND. */
  public void addCondition(AbstractHandler condition) {
    // The first condition becomes the WHERE itself, and later ones nest leftward: a, b, c gives
    // ((a AND b) AND c).
    criteria = criteria == null ? condition : new LogicalExpression(criteria, LogicalOperator.And, condition);
  }

  public List<Expression> getGroupBy() {
    return groupBy;
  }

  public AbstractHandler getHaving() {
    return having;
  }

  public List<SortItem> getOrderBy() {
    return orderBy;
  }

  /** The LIMIT expression (a number or a parameter), or null. */
  public Expression getLimit() {
    return limit;
  }

  public Expression getOffset() {
    return offset;
  }
  /** The table of FROM (as getTable), or null. */
  public TableReference fromClause() {
    return table;
  }

  /** The LIMIT as a number; -1 when there is none or it is not a constant (a parameter). */
  public int limitCount() {
    // A parameter LIMIT gives -1 just as a missing LIMIT does, so the result cannot tell the two
    // apart.
    if (limit == null || !limit.isConstant()) return -1;
    try {
      // Surrounding spaces are trimmed. Text that is not an int, such as 10.5 or 3000000000, falls
      // through to -1.
      return Integer.parseInt(limit.getValue().asString("-1").trim());
    } catch (Exception e) {
      return -1;
    }
  }

  /** Whether the select list has a '*' that QueryRewriter writes out as the table's columns. */
  public boolean needsRewrite() {
    for (NamedExpression column : columns) {
      // A '*' anywhere in the list counts, even beside other columns; the first one found ends the
      // search.
      if (column instanceof WildcardColumn) return true;
    }
    return false;
  }

  /** The context the statement's FROM table was parsed in, or null without FROM. */
  public StatementContext getSchemaContext() {
    // Gives null without FROM, the same as getTable.
    return table == null ? null : table.getContext();
  }
  /** The WHERE condition (as getCriteria), or null. */
  public AbstractHandler criteria() {
    return criteria;
  }
}
