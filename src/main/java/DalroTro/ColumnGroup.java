package DalroTro;

// The key columns of one side of a join (TableSpec), in the order they pair with the other side's.
public class ColumnGroup extends NodeList<ColumnReference> {
}
