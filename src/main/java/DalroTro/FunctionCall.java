package DalroTro;

import java.sql.SQLException;
import java.sql.Types;
import java.util.List;

// A call of a function or an aggregate by name, such as COUNT(*) or SQUARE(x).
public class FunctionCall extends Expression {
  private final String name;
  private final List<Expression> arguments;
  private final boolean allRows;

  /** allRows marks COUNT(*). */
  public FunctionCall(String name, List<Expression> arguments, boolean allRows) {
    this.name = name;
    this.arguments = arguments;
    this.allRows = allRows;
  }

  public String getName() {
    return name;
  }

  public List<Expression> getArguments() {
    return arguments;
  }

  public boolean isAllRows() {
    return allRows;
  }

  /** The script functions that SQL calls by their names. */
  private static final FunctionBase[] FUNCTIONS = {new SquareFunction(), new FirstArgumentFunction()};

  /**
   * Uppercase names, so isAggregate compares against the name uppercased.
   */
  private static final java.util.Set<String> AGGREGATES = java.util.Set.of("COUNT", "SUM", "AVG", "MIN", "MAX");

  /** COUNT, SUM, AVG, MIN and MAX, which take the values of a group of rows. */
  public boolean isAggregate() {
    return AGGREGATES.contains(name.toUpperCase());
  }

  /**
   * An aggregate gives the value that the context holds for it (NULL while names are checked); a
   * function gives NULL for a NULL first argument, else its result over the arguments' text (a NULL one as ''), of the type it computes.
   */
  @Override
  public DataValue evaluate(EvaluationContext context) throws SQLException {
    if (isAggregate()) {
      // No aggregate values in the context means an aggregate is not allowed here (SQLSTATE
      // 42803).
      if (context.getAggregates() == null) {
        throw new SQLException("The aggregate " + name.toUpperCase() + " is not allowed in WHERE, ON or GROUP BY.", "42803");
      }
      DataValue value = context.getAggregates().get(this);
      if (value != null) return value;
      // Arguments are evaluated only so their errors surface, such as an unknown column; the
      // result is NULL.
      for (Expression argument : arguments) argument.evaluate(context);
      return DataValue.nullValue();
    }
    // Names are compared ignoring case; the first match wins.
    for (FunctionBase function : FUNCTIONS) {
      if (function.getName().equalsIgnoreCase(name)) {
        String[] params = new String[arguments.size()];
        for (int i = 0; i < params.length; i++) {
          DataValue value = arguments.get(i).evaluate(context);
          // Only a NULL first argument gives NULL and stops evaluation; later NULL arguments
          // become ''.
          if (i == 0 && value.isNull()) return DataValue.nullValue();
          params[i] = value.asString("");
        }
        try {
          String result = function.evaluate(params);
          // A null result is NULL; any other result is typed by getSqlType.
          return result == null ? DataValue.nullValue() : new DataValue(getSqlType(context), result, null);
        } catch (ProviderException e) {
          // A function's ProviderException becomes SQLSTATE 22023.
          throw new SQLException(e.getMessage(), "22023", e);
        }
      }
    }
    // A name that is neither an aggregate nor a script function gives SQLSTATE 42883.
    throw new SQLException("The function " + name.toUpperCase() + " is not supported.", "42883");
  }

  /**
   * COUNT is BIGINT, SUM of whole numbers BIGINT, other SUM and AVG DECIMAL, MIN and MAX their argument's type; SQUARE
   * is DOUBLE, FIRSTARGUMENT its first argument's type.
   */
  @Override
  public int getSqlType(EvaluationContext context) throws SQLException {
    String upper = name.toUpperCase();
    if (upper.equals("COUNT")) return Types.BIGINT;
    // SQUARE gives DOUBLE. Any other function gives its first argument's type, or VARCHAR with no
    // arguments.
    if (!isAggregate()) return upper.equals("SQUARE") ? Types.DOUBLE : arguments.isEmpty() ? Types.VARCHAR : arguments.get(0).getSqlType(context);
    // An aggregate other than COUNT with no argument, or more than one, gives VARCHAR.
    if (arguments.size() != 1) return Types.VARCHAR;
    int type = arguments.get(0).getSqlType(context);
    // SUM over an INTEGER column gives BIGINT, over a DOUBLE column DECIMAL; MAX over an INTEGER
    // column stays INTEGER.
    boolean whole = type == Types.INTEGER || type == Types.BIGINT || type == Types.SMALLINT || type == Types.TINYINT;
    if (upper.equals("SUM")) return whole ? Types.BIGINT : Types.DECIMAL;
    return upper.equals("AVG") ? Types.DECIMAL : type;
  }

  @Override
  public String toString() {
    StringBuilder text = new StringBuilder(name).append("(");
    // COUNT(*) prints as "COUNT(*)"; any arguments follow the star.
    if (allRows) text.append("*");
    for (int i = 0; i < arguments.size(); i++) text.append(i > 0 ? ", " : "").append(arguments.get(i));
    return text.append(")").toString();
  }
}
