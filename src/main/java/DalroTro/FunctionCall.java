package DalroTro;

import java.sql.SQLException;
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

  @Override
  public DataValue evaluate(EvaluationContext context) throws SQLException {
    throw new SQLException("The function " + name.toUpperCase() + " is not supported.", "42883");
  }

  @Override
  public String toString() {
    StringBuilder text = new StringBuilder(name).append("(");
    if (allRows) text.append("*");
    for (int i = 0; i < arguments.size(); i++) text.append(i > 0 ? ", " : "").append(arguments.get(i));
    return text.append(")").toString();
  }
}
