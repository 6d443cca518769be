package DalroTro;

// The connectives of a LogicalExpression.
public enum LogicalOperator {
  /**
   * toString upper-cases these names, so And prints as AND.
   */
  And, Or, Not
}
