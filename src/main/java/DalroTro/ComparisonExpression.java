package DalroTro;

import java.math.BigDecimal;
import java.sql.SQLException;

// A comparison of two values (=, <>, <, <=, >, >=, LIKE, IN, IS NULL), TRUE, FALSE or NULL when a
// side is NULL; the code also calls it Comparison and ComparisonFilter.
public class ComparisonExpression extends AbstractHandler {
  private final Expression left;
  private final Operator operator;
  private final Expression right;

  /** For IS NULL and IS NOT NULL the right side is null; for IN it is a ValueList. */
  public ComparisonExpression(Expression left, Operator operator, Expression right) {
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

  public Operator getOperator() {
    return operator;
  }

  @Override
  public DataValue evaluate(EvaluationContext context) throws SQLException {
    DataValue a = left.evaluate(context);
    switch (operator) {
      case IS_NULL:
        return valueOf(a.isNull());
      case IS_NOT_NULL:
        return valueOf(!a.isNull());
      case IN:
      case NOT_IN:
        // NOT IN flips only a known answer: 1 NOT IN (2, NULL) stays NULL, not TRUE. The right
        // side must be a ValueList.
        Boolean found = in(a, ((ValueList) right).getItems(), context);
        return valueOf(found == null ? null : found == (operator == Operator.IN));
      default:
        break;
    }
    // The right side is evaluated only after the unary and list operators have returned, since IS
    // NULL has none.
    DataValue b = right.evaluate(context);
    // Any NULL side gives NULL, for <> as well as =.
    if (a.isNull() || b.isNull()) {
      return DataValue.nullValue();
    }
    if (operator == Operator.LIKE || operator == Operator.NOT_LIKE) {
      return valueOf(like(a.asString(""), b.asString(""), context.isCaseSensitive()) == (operator == Operator.LIKE));
    }
    int order = compareValues(a, b, context.isCaseSensitive());
    switch (operator) {
      case EQUAL: return valueOf(order == 0);
      case NOT_EQUAL: return valueOf(order != 0);
      case BIGGER: return valueOf(order > 0);
      case BIGGER_EQUAL: return valueOf(order >= 0);
      case SMALLER: return valueOf(order < 0);
      // Every remaining operator is read as <=.
      default: return valueOf(order <= 0);
    }
  }

  /** TRUE when an item equals the value; else NULL when the value or an item is NULL; else FALSE. */
  private static Boolean in(DataValue value, Expression[] items, EvaluationContext context) throws SQLException {
    boolean unknown = value.isNull();
    for (Expression item : items) {
      DataValue candidate = item.evaluate(context);
      if (candidate.isNull()) {
        unknown = true;
      } else if (!value.isNull() && compareValues(value, candidate, context.isCaseSensitive()) == 0) {
        // A match wins even after a NULL item: 2 IN (NULL, 2) is TRUE.
        return true;
      }
    }
    return unknown ? null : false;
  }

  /** LIKE with % (any run of characters), _ (one character) and \ before a character to take it as it is, read by EscapedPattern. */
  static boolean like(String text, String pattern, boolean caseSensitive) {
    PatternToken[] tokens = new EscapedPattern(pattern).tokenize();
    StringBuilder regex = new StringBuilder();
    for (int i = 0; i < tokens.length; i++) {
      char c = tokens[i].getChar();
      if (tokens[i].isEscaped()) {
        regex.append(java.util.regex.Pattern.quote(String.valueOf(c)));
      } else if (c == '\\' && i + 1 < tokens.length) {
        continue; // it escapes the next character
      } else if (tokens[i].isWildcard()) {
        regex.append(".*");
      } else if (c == '_') {
        regex.append('.');
      } else {
        regex.append(java.util.regex.Pattern.quote(String.valueOf(c)));
      }
    }
    // DOTALL lets % and _ cross line breaks; UNICODE_CASE widens case folding beyond ASCII.
    int flags = java.util.regex.Pattern.DOTALL | (caseSensitive ? 0 : java.util.regex.Pattern.CASE_INSENSITIVE | java.util.regex.Pattern.UNICODE_CASE);
    // The whole text must match: 'b%' fails on "abc".
    return java.util.regex.Pattern.compile(regex.toString(), flags).matcher(text).matches();
  }

  /**
   * Orders two non-NULL values: as numbers when both are numbers (or one is and the other's text is
   * one), as booleans when both are, as instants when either is a date and both read as dates, else
   * as text.
   */
  public static int compareValues(DataValue a, DataValue b, boolean caseSensitive) throws SQLException {
    try {
      ValueType ta = a.getValueType();
      ValueType tb = b.getValueType();
      // Either side a number and both parse: "10" against 9 is larger, where text order would put
      // "10" first.
      if (ta == ValueType.NUMBER || tb == ValueType.NUMBER) {
        BigDecimal x = number(a);
        BigDecimal y = number(b);
        if (x != null && y != null) return x.compareTo(y);
      }
      if (ta == ValueType.BOOLEAN && tb == ValueType.BOOLEAN) {
        return Boolean.compare(a.asBoolean(false), b.asBoolean(false));
      }
      if (ta == ValueType.DATETIME || tb == ValueType.DATETIME) {
        try {
          // A side that cannot be read as a date sends both to the text comparison.
          return a.asDateTime(null).snapshot().compareTo(b.asDateTime(null).snapshot());
        } catch (Exception e) {
          // not both dates: compared as text below
        }
      }
      String x = a.asString("");
      String y = b.asString("");
      return caseSensitive ? x.compareTo(y) : x.compareToIgnoreCase(y);
    } catch (SQLException e) {
      // SQLExceptions pass unchanged; any other error is wrapped with its message.
      throw e;
    } catch (Exception e) {
      throw new SQLException(ConfigReader.getErrorMessage(e), e);
    }
  }

  private static BigDecimal number(DataValue value) {
    try {
      // compareTo ignores scale, so "1.0" equals 1.
      return new BigDecimal(value.asString("").trim());
    } catch (NumberFormatException e) {
      return null;
    }
  }

  @Override
  public String toString() {
    return left + " " + operator.getSymbol() + (right == null ? "" : " " + right);
  }
}
