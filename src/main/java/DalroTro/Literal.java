package DalroTro;

import java.sql.Types;

// A constant value written in a statement (a string, a number, TRUE, FALSE or NULL); the code also
// calls it ConstantExpression.
public class Literal extends Expression {
  private final DataValue value;

  public Literal(ValueType type, String text) {
    // A NULL type ignores the text.
    this(type == ValueType.NULL ? DataValue.nullValue() : new DataValue(type, text));
  }

  public Literal(DataValue value) {
    this.value = value;
  }

  @Override
  public DataValue getValue() {
    return value;
  }

  @Override
  public DataValue evaluate(EvaluationContext context) {
    return value;
  }

  @Override
  public int getSqlType(EvaluationContext context) {
    // A NULL literal has no type of its own, so it reports VARCHAR.
    return value.isNull() ? Types.VARCHAR : value.getSqlType();
  }

  @Override
  public boolean isConstant() {
    return true;
  }

  @Override
  public ValueType getValueType() {
    return value.getValueType();
  }

  @Override
  public String toString() {
    if (value.isNull()) return "NULL";
    String text = value.asString("");
    // Strings are quoted with inner quotes doubled, so it's becomes 'it''s'; other values print as
    // they are.
    return value.getValueType() == ValueType.STRING ? "'" + text.replace("'", "''") + "'" : text;
  }
}
