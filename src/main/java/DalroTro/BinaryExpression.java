/*
 * Both sides are evaluated before the operator is looked at. Concatenation joins their text, and
 * the other operators parse that text as BigDecimal. Whole-number results are narrowed to INTEGER
 * or BIGINT by size. getSqlType predicts the type from the operand types without evaluating
 * anything.
 */
package DalroTro;

import java.math.BigDecimal;
import java.math.MathContext;
import java.sql.SQLException;
import java.sql.Types;

// Arithmetic (+ - * / %), bitwise AND or concatenation (||) of two values; NULL when either is NULL.
public class BinaryExpression extends Expression {
  private final Expression left;
  private final BinaryOperator operator;
  private final Expression right;

  public BinaryExpression(Expression left, BinaryOperator operator, Expression right) {
    this.left = left;
    this.operator = operator;
    this.right = right;
  }

  public Expression getLeft() {
    return left;
  }

  public Expression getRight() {
    return right;
  }

  public BinaryOperator getOperator() {
    return operator;
  }

  @Override
  public DataValue evaluate(EvaluationContext context) throws SQLException {
    DataValue a = left.evaluate(context);
    DataValue b = right.evaluate(context);
    if (a.isNull() || b.isNull()) {
      return DataValue.nullValue();
    }
    if (operator == BinaryOperator.CONCAT) {
      return new DataValue(Types.VARCHAR, a.asString("") + b.asString(""), null);
    }
    BigDecimal x = number(a);
    BigDecimal y = number(b);
    // Whole means both operands have no fractional digits: "7" and "2" (scale 0) divide to 3, but
    // "7.0" (scale 1) divided by "2" gives the DECIMAL 3.5.
    boolean whole = x.scale() <= 0 && y.scale() <= 0;
    BigDecimal result;
    switch (operator) {
      case PLUS: result = x.add(y); break;
      case MINUS: result = x.subtract(y); break;
      case MULTIPLY: result = x.multiply(y); break;
      // Fractions are dropped before the AND: 6.9 & 3 becomes 6 & 3, which is 2.
      case BitwiseAND: result = BigDecimal.valueOf(x.longValue() & y.longValue()); break;
      default:
        // The remaining operators divide, so a zero divisor fails with SQLSTATE 22012 for both
        // division and modulus.
        if (y.signum() == 0) throw new SQLException("Division by zero.", "22012");
        if (operator == BinaryOperator.MODULUS) {
          // The remainder takes the dividend's sign: -7 % 2 gives -1.
          result = x.remainder(y);
        } else {
          // Whole numbers divide to a whole number, as in SQL; otherwise to 16 significant digits.
          result = whole ? x.divideToIntegralValue(y) : x.divide(y, MathContext.DECIMAL64);
        }
    }
    if (whole) {
      // A bit length under 32 fits an int: 2147483647 (31 bits) gives INTEGER, while 2147483648
      // (32 bits) gives BIGINT.
      return result.toBigInteger().bitLength() < 32 ? new DataValue(Types.INTEGER, result.intValue(), null)
          : new DataValue(Types.BIGINT, result.longValue(), null);
    }
    return new DataValue(Types.DECIMAL, result, null);
  }

  private BigDecimal number(DataValue value) throws SQLException {
    try {
      // Trimming lets padded text such as " 12 " parse.
      return new BigDecimal(value.asString("").trim());
    } catch (NumberFormatException e) {
      throw new SQLException("'" + value.asString("") + "' is not a number.", "22018");
    }
  }

  @Override
  public int getSqlType(EvaluationContext context) throws SQLException {
    if (operator == BinaryOperator.CONCAT) return Types.VARCHAR;
    int a = left.getSqlType(context);
    int b = right.getSqlType(context);
    boolean whole = (a == Types.INTEGER || a == Types.BIGINT || a == Types.SMALLINT) && (b == Types.INTEGER || b == Types.BIGINT || b == Types.SMALLINT);
    return whole ? (a == Types.BIGINT || b == Types.BIGINT ? Types.BIGINT : Types.INTEGER) : Types.DECIMAL;
  }

  private static final String[] SYMBOLS = {"||", "+", "-", "*", "/", "%", "&"};

  @Override
  public String toString() {
    // The symbol is found by the operator's position in BinaryOperator, so SYMBOLS must keep that
    // order.
    return "(" + left + " " + SYMBOLS[operator.ordinal()] + " " + right + ")";
  }
}
