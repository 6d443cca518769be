/*
 * A column reference made of a name, a text value, an optional owning table, an optional
 * expression and an optional alias. Every constructor delegates to the six-argument one. The forms
 * that take a separate value string set quoted, and those that reuse the name as the value leave
 * it unquoted. Its own value is always null; the data comes from the expression.
 */
package DalroTro;

public class NamedExpression extends NamedNode implements TableColumn {
  protected final TableReference parent;
  private final Expression expression;
  private final String alias;

  public NamedExpression(String columnName) {
    // The name serves as the text too, with no table, expression or quoting.
    this(null, columnName, columnName, null, false);
  }
  
  public NamedExpression(String name, String value) {
    this(null, name, value, null, true);
  }
  
  public NamedExpression(String name, Expression expression) {
    this(null, name, name, expression, false);
  }

  public NamedExpression(String name, String value, Expression expression) {
    this(null, name, value, expression, true);
  }

  public NamedExpression(TableReference parent, String name) {
    this(parent, name, name, null, false);
  }
  
  public NamedExpression(TableReference parent, String name, String value) {
    this(parent, name, value, null, true);
  }
  
  public NamedExpression(TableReference parent, String name, String value, Expression expression) {
    this(parent, name, value, expression, true);
  }

  public NamedExpression(TableReference parent, String name, Expression expression) {
    this(parent, name, name, expression, false);
  }

  public NamedExpression(TableReference parent, String name, String value, Expression expression, boolean quoted) {
    this(parent, name, value, expression, quoted, null);
  }

  public NamedExpression(TableReference parent, String name, String value, Expression expression, boolean quoted, String alias) {
    super(name, value, quoted);
    this.parent = parent;
    this.expression = expression;
    this.alias = alias;
  }

  @Override
  public Expression getExpression() {
    return expression;
  }

  @Override
  public boolean isComputed() {
    return ExpressionUtil.isComputed(expression);
  }

  @Override
  public boolean isNullValue() {
    // True only when an expression exists and evaluates to the NULL type; no expression or any
    // exception gives false.
    try {
      Expression valueExp = getExpression();
      if(valueExp == null)
        return false;
      DataValue value = valueExp.getValue();
      return (value.getValueType() == ValueType.NULL);
    } catch(Exception ex) {
      return false;
    }
  }

  public Object clone() {
    NamedExpression ne = new NamedExpression(parent, getName(), getText(), expression, isQuoted());
    ne.copyFrom(this);
    return ne;
  }

  @Override
  public boolean matchesName(String otherName) {
    // A null or empty name never matches; otherwise names are compared ignoring case.
    if (ConfigReader.isNullOrEmpty(otherName))
      return false;
    return otherName.equalsIgnoreCase(getName());
  }

  @Override
  public boolean isLiteral() {
    return false;
  }

  @Override
  public DataValue getValue() {
    // Always the null value; any computed data sits in the expression instead.
    return DataValue.nullValue();
  }

  @Override
  public TableReference getTable() {
    return parent;
  }

  public String getAlias() {
    return alias;
  }

  public boolean hasAlias() {
    return alias != null;
  }
}
