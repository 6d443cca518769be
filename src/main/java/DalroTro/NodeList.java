package DalroTro;

import java.util.ArrayList;

// An ordered list of syntax-tree nodes.
public class NodeList<T> extends ArrayList<T> {}
