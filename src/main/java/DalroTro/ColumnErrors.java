package DalroTro;

// Errors about a column's value in a statement (Errors under the name the listings code uses).
public class ColumnErrors extends Errors {
  /** The statement lacks a value for the column, or gives it empty. */
  public static ProviderException missing(String column) {
    // This has the same STMT category code as format, but the message is built here, not by
    // create.
    return new ProviderException(ErrorCategory.STMT.code(), "A value for the column '" + column + "' is required.");
  }

  /** An error about a column's value: {0} in the message is the column's name. */
  public static ProviderException format(String message, String column) {
    // For example, "Bad value for {0}." with column Price reads "Bad value for Price.".
    return create(ErrorCategory.STMT, message, column);
  }
}
