package DalroTro;

import java.sql.SQLException;
import java.sql.Types;

// A node of an SQL expression (the syntax tree's expression); ExpressionNode, ValueNode and ItemNode
// are other names for it in the code (ValueExpression and QueryExpression too).
public abstract class Expression implements Cloneable {

  /** The node's own value: a constant's value, NULL for nodes that need a row. */
  public DataValue getValue() throws Exception {
    // Subclasses that need no row override this; the default is NULL.
    return DataValue.nullValue();
  }

  /** The value over the current row and parameters of the context. */
  public DataValue evaluate(EvaluationContext context) throws SQLException {
    try {
      return getValue();
    } catch (SQLException e) {
      throw e;
    } catch (Exception e) {
      throw new SQLException(ConfigReader.getErrorMessage(e), e);
    }
  }

  /** The java.sql.Types code of the values the node gives over the context's columns. */
  public int getSqlType(EvaluationContext context) throws SQLException {
    // VARCHAR unless a subclass overrides it.
    return Types.VARCHAR;
  }

  public boolean isConstant() {
    return false;
  }

  public ValueType getValueType() {
    return ValueType.UNKNOWN;
  }

  /**
   * Does nothing by default.
   */
  protected void setOwner(Expression owner) {
  }

  @Override
  public Object clone() {
    try {
      // Object.clone copies fields shallowly, so lists and child nodes are shared with the copy.
      return super.clone();
    } catch (CloneNotSupportedException e) {
      // Cannot happen while the class implements Cloneable.
      throw new IllegalStateException(e);
    }
  }
}
