package DalroTro;

// The comparison operators of a condition; the code also calls them ComparisonOperator.
public enum Operator {
  /**
   * Each symbol is how the operator is written in SQL: NOT_EQUAL is '<>'.
   */
  EQUAL("="), NOT_EQUAL("<>"), BIGGER(">"), BIGGER_EQUAL(">="), SMALLER("<"), SMALLER_EQUAL("<="),
  LIKE("LIKE"), NOT_LIKE("NOT LIKE"), IN("IN"), NOT_IN("NOT IN"), IS_NULL("IS NULL"), IS_NOT_NULL("IS NOT NULL");

  private final String symbol;

  Operator(String symbol) {
    this.symbol = symbol;
  }

  public String getSymbol() {
    return symbol;
  }
}
