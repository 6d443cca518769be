package DalroTro;

// A segment of an EDI document: a composite value whose children are its elements; RowList holds them.
class Row extends ComponentNode {
}
