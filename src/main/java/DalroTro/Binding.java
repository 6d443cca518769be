package DalroTro;

// A value of a statement bound to a column (ParameterBinding is the one kind).
public interface Binding extends Cloneable {
  String getName();

  /**
   * The expression whose value is bound to the named column.
   */
  Expression getExpression();
}
