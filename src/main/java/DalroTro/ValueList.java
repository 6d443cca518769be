package DalroTro;

// The parenthesized list of values on the right of IN.
public class ValueList extends Expression {
  private final Expression[] items;

  public ValueList(Expression[] items) {
    this.items = items;
  }

  public Expression[] getItems() {
    return items;
  }

  @Override
  public String toString() {
    StringBuilder text = new StringBuilder("(");
    // Separators go only between items, as in "(a, b, c)"; an empty list prints "()".
    for (int i = 0; i < items.length; i++) text.append(i > 0 ? ", " : "").append(items[i]);
    return text.append(")").toString();
  }
}
