package DalroTro;

// A column as a statement names it: its expression, its table and how its value is given
// (NamedExpression implements it).
public interface TableColumn {
  Expression getExpression();

  boolean isComputed();

  boolean isNullValue();

  /**
   * How names compare, for example with or without case, is up to the implementing class.
   */
  boolean matchesName(String otherName);

  boolean isLiteral();

  DataValue getValue();

  TableReference getTable();
}
