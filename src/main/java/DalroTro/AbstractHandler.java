package DalroTro;

import java.sql.Types;

// A condition: an expression whose value is TRUE, FALSE or NULL (unknown), the base of
// ComparisonExpression and LogicalExpression.
public abstract class AbstractHandler extends Expression {

  @Override
  public int getSqlType(EvaluationContext context) {
    return Types.BOOLEAN;
  }

  /** TRUE, FALSE, or null for unknown (SQL NULL). */
  public static Boolean truthOf(DataValue value) throws java.sql.SQLException {
    if (value == null || value.isNull()) return null;
    try {
      return value.asBoolean(false);
    } catch (Exception e) {
      throw new java.sql.SQLException(ConfigReader.getErrorMessage(e), e);
    }
  }

  public static DataValue valueOf(Boolean truth) {
    return truth == null ? DataValue.nullValue() : truth ? DataValue.trueValue() : DataValue.falseValue();
  }
}
