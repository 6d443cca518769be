/*
 * Pairs an expression with a column and required/primary flags; the name comes from the expression
 * when it is a column or parameter reference.
 */
package DalroTro;

public class ParameterBinding implements Binding {
  private final Expression expression;
  private final ColumnMeta column;
  private final boolean required;
  private final boolean primary;

  public ParameterBinding(Expression expression, ColumnMeta column, boolean required, boolean primary) {
    this.expression = expression;
    this.column = column;
    this.required = required;
    this.primary = primary;
  }

  /**
   * Any other kind of expression, including null, yields null.
   */
  public String getName() {
    if (this.expression instanceof ColumnReference) {
      return ((ColumnReference)this.expression).getName();
    } else {
      return this.expression instanceof ParameterReference ? ((ParameterReference)this.expression).getName() : null;
    }
  }

  public ColumnMeta getColumn() {
    return this.column;
  }

  public Expression getExpression() {
    return this.expression;
  }

  public boolean isRequired() {
    return this.required;
  }

  public boolean isPrimary() {
    return this.primary;
  }

  /**
   * The copy shares the same expression and column objects; only the binding itself is new.
   */
  @Override
  public Object clone() {
    return new ParameterBinding(this.expression, this.column, this.required, this.primary);
  }
}
