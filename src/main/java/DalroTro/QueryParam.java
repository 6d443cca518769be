package DalroTro;

// A request parameter that a query builder collects from a filter or a value: the parameter name, its value, the operator and the column it came from (null for a default).
public class QueryParam {
  private final String name;
  /**
   * Value and operator may be replaced after the parameter is collected; name and column stay
   * fixed.
   */
  private String value;
  private Operator operator;
  private final ColumnMeta column;

  public QueryParam(String name, String value, Operator operator, ColumnMeta column) {
    this.name = name;
    this.value = value;
    this.operator = operator;
    this.column = column;
  }

  public String getName() { return name; }
  public String getValue() { return value; }
  public void setValue(String value) { this.value = value; }
  public Operator getOperator() { return operator; }
  public void setOperator(Operator operator) { this.operator = operator; }
  public ColumnMeta getColumn() { return column; }

  /**
   * Gives name=value, with "null" for a null value; the operator is not shown.
   */
  @Override
  public String toString() { return name + "=" + value; }
}
