/*
 * Holds a fixed bundle of a table reference, two column groups, an expression array and a join
 * string, each exposed by a getter whose name differs from its field.
 */
package DalroTro;

/**
 * Table specification.
 */
public class TableSpec {
    private final TableReference uqlTable;
    private final ColumnGroup leftColumns;
    private final ColumnGroup rightColumns;
    private final Expression[] leftAggregates;
    private final String joinType;

    public TableSpec(TableReference table, ColumnGroup leftCols,
                     ColumnGroup rightCols, Expression[] aggregates, String join) {
        this.uqlTable = table;
        this.leftColumns = leftCols;
        this.rightColumns = rightCols;
        this.leftAggregates = aggregates;
        this.joinType = join;
    }

    /**
     * Returns the join string passed as the last constructor argument.
     */
    public String getLabel() {
        return joinType;
    }

    public TableReference getOwner() {
        return uqlTable;
    }

    public ColumnGroup getLeftKey() {
        return leftColumns;
    }

    public ColumnGroup getRightKey() {
        return rightColumns;
    }

    /**
     * Returns the held aggregate array itself, so changes to its elements are visible here.
     */
    public Expression[] getColumns() {
        return leftAggregates;
    }
}
