package DalroTro;

import java.sql.SQLException;

// A parameter of a statement: '?' or '@name', numbered from 1 in the order the statement first
// names it.
public class ParameterReference extends Expression {
  private final int index;
  private final String name;

  public ParameterReference(int index, String name) {
    this.index = index;
    this.name = name;
  }

  public int getIndex() {
    return index;
  }

  /** The name without '@', or null for '?'. */
  public String getName() {
    return name;
  }

  @Override
  public DataValue evaluate(EvaluationContext context) throws SQLException {
    // Looks up by number first, then by name. A value bound under neither throws SQLException.
    return context.getParameters().get(index, name);
  }

  @Override
  public String toString() {
    // Prints as written: ? or @name.
    return name == null ? "?" : "@" + name;
  }
}
