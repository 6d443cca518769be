package DalroTro;

// Another name for Expression, the node of an SQL expression.
public abstract class ItemNode extends Expression {}
