package DalroTro;

// A named parameter value: of a URL query, or of a statement.
public class QueryParameter {
  private final String name;
  private final String value;
  /** The value as given: text, or a typed value (a statement's parameter). */
  private Object object;

  public QueryParameter(String name, String value) {
    this.name = name;
    this.value = value;
    // For text the object is that same string.
    this.object = value;
  }

  /** A statement's parameter with a typed value (Integer, BigDecimal, Boolean, ... or null). */
  public QueryParameter(String name, Object value) {
    this(name, value == null ? null : value.toString());
    // value keeps the text form and object the typed value: for the Integer 5, getValue is "5" and
    // getObject the Integer; null stays null in both.
    this.object = value;
  }

  public Object getObject() {
    return object;
  }

  public String getName() {
    return name;
  }

  public String getValue() {
    return value;
  }
}
