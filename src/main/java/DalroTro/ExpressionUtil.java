package DalroTro;

// Helpers over expression trees.
public class ExpressionUtil {

  /** Whether the value is computed by an expression rather than read from a column as it is. */
  public static boolean isComputed(Expression expression) {
    return expression != null && !(expression instanceof ColumnReference);
  }
}
