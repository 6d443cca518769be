package DalroTro;

// A list of columns of a statement (NodeList under the name the code uses for columns).
public class ColumnList<T> extends NodeList<T> {}
