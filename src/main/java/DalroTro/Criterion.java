package DalroTro;

import java.util.ArrayList;
import java.util.List;

// One condition of a statement's WHERE (joined by AND to the rest) on a column of the queried table, with its values read: what the provider may send to the service.
public class Criterion {
  private final String columnName;
  private final Operator operator;
  private final List<String> values;
  private final AbstractHandler condition;

  public Criterion(String columnName, Operator operator, List<String> values, AbstractHandler condition) {
    this.columnName = columnName;
    this.operator = operator;
    // Null becomes an empty list, so getValues never returns null.
    this.values = values == null ? new ArrayList<String>() : values;
    this.condition = condition;
  }

  public String getColumnName() { return columnName; }
  public Operator getOperator() { return operator; }
  /** The value of a comparison, the values of an IN list; none for a subquery. */
  public List<String> getValues() { return values; }
  public AbstractHandler getCondition() { return condition; }
  /**
   * Any other condition type, or null, is not a subquery.
   */
  public boolean isSubquery() { return condition instanceof SubqueryExpression; }
}
