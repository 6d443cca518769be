package DalroTro;

// Writes an operator as its SQL symbol in messages.
public final class OperatorFormatter {
  private OperatorFormatter() {
  }

  public static String toSymbol(Operator operator) {
    // The same text as getSymbol: NOT_LIKE gives 'NOT LIKE'.
    return operator.getSymbol();
  }
}
