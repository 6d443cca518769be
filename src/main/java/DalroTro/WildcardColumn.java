package DalroTro;

// The select item '*' or 'name.*': every column of the FROM tables, or of the one so named.
public class WildcardColumn extends NamedExpression {
  private final String qualifier;

  public WildcardColumn(String qualifier) {
    // The name is always "*". The qualifier is kept apart, and only toString shows it, as in
    // "t.*".
    super("*");
    this.qualifier = qualifier;
  }

  /** The table name or alias before '.*', or null for '*'. */
  public String getQualifier() {
    return qualifier;
  }

  @Override
  public Object clone() {
    return new WildcardColumn(qualifier);
  }

  @Override
  public String toString() {
    return qualifier == null ? "*" : qualifier + ".*";
  }
}
