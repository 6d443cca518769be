package DalroTro;

// The names of column attributes that the write code reads from a table's schema.
public final class ColumnAttributes {
  /** A column that is not a key but counts as one in the WHERE of a batch UPDATE or DELETE. */
  public static final String TREAT_AS_KEY = "other:treatAsKey";

  /**
   * There are no instances; the class only holds name constants.
   */
  private ColumnAttributes() {
  }
}
