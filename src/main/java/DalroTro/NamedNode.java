package DalroTro;

// A syntax-tree node with a name, its text as written and whether the text was given as a quoted
// value: the base of NamedExpression.
public abstract class NamedNode extends Expression {
  private String name;
  private String text;
  private boolean quoted;

  protected NamedNode(String name, String text, boolean quoted) {
    this.name = name;
    this.text = text;
    this.quoted = quoted;
  }

  public String getName() {
    return name;
  }

  public String getText() {
    return text;
  }

  public boolean isQuoted() {
    return quoted;
  }

  /**
   * Takes all three fields from source, so this node ends up with the same name, text and quoting.
   */
  protected void copyFrom(NamedNode source) {
    this.name = source.name;
    this.text = source.text;
    this.quoted = source.quoted;
  }

  @Override
  public String toString() {
    // A quoted node prints as "name = text"; otherwise only the name shows and the text is left
    // out.
    return quoted ? name + " = " + text : name;
  }
}
