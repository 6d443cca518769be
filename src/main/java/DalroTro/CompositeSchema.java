package DalroTro;

// The schema of a composite EDI value: the schemas of its components, in order.
public class CompositeSchema extends SchemaElement {
  private final SchemaElement[] children;

  public CompositeSchema(String name, String defaultText, boolean optional, SchemaElement... children) {
    super(name, defaultText, optional);
    this.children = children;
  }

  @Override
  public boolean isComposite() {
    return true;
  }

  /** The schema of the component at the index (from 0), or null beyond the last one. */
  public SchemaElement getChild(int index) {
    // Negative or too large indexes give null, so extra components have no schema rather than
    // failing.
    return index >= 0 && index < children.length ? children[index] : null;
  }

  public int getChildCount() {
    return children.length;
  }
}
