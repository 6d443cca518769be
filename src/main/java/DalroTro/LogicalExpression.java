package DalroTro;

import java.sql.SQLException;

// AND, OR or NOT over conditions, with SQL's three-valued logic; the code also calls it LogicalFilter.
public class LogicalExpression extends AbstractHandler {
  private final Expression left;
  private final LogicalOperator connective;
  private final Expression right;

  /** For NOT the right side is null. */
  public LogicalExpression(Expression left, LogicalOperator connective, Expression right) {
    this.left = left;
    this.connective = connective;
    this.right = right;
  }

  public Expression getLeft() {
    return left;
  }

  public Expression getRight() {
    return right;
  }

  public LogicalOperator getConnective() {
    return connective;
  }

  @Override
  public DataValue evaluate(EvaluationContext context) throws SQLException {
    Boolean a = truthOf(left.evaluate(context));
    if (connective == LogicalOperator.Not) {
      // NOT of unknown stays unknown.
      return valueOf(a == null ? null : !a);
    }
    // FALSE decides AND and TRUE decides OR, whatever the other side is, even unknown.
    boolean decisive = connective == LogicalOperator.Or;
    if (a != null && a == decisive) {
      return valueOf(decisive);
    }
    // The right side is evaluated only when the left does not decide the result.
    Boolean b = truthOf(right.evaluate(context));
    if (b != null && b == decisive) {
      return valueOf(decisive);
    }
    // When neither side decides, the result is unknown if either side is unknown; TRUE AND NULL
    // gives NULL.
    return valueOf(a == null || b == null ? null : !decisive);
  }

  @Override
  public String toString() {
    if (connective == LogicalOperator.Not) return "NOT (" + left + ")";
    // The parentheses are always written, so nesting survives printing.
    return "(" + left + " " + connective.name().toUpperCase() + " " + right + ")";
  }
}
