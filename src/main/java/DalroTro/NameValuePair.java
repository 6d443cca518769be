package DalroTro;

// A name and value of a URL path or query; the query builder's name for QueryParameter.
public class NameValuePair extends QueryParameter {
  /**
   * Passes name and value straight to QueryParameter; it adds no state.
   */
  public NameValuePair(String name, String value) { super(name, value); }
}
