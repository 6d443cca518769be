package DalroTro;

// A list of expressions of a SELECT built in code (SelectQuery's columns, a VALUES table's rows): a NodeList.
public class ExpressionList<T> extends NodeList<T> {
}
