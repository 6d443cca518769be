package DalroTro;

// The engine's INSERT plan node (the first commit's second InsertOperation, InsertOperation.2): a WriteOperation that writes each VALUES row as an INSERT.

/**
 * An INSERT operation.
 */
public class InsertPlanNode extends WriteOperation {

    /**
     * The context may be null here, as clone() passes it.
     */
    public InsertPlanNode(StatementContext context) {
        super(context);
        // Set after super in both constructors, so the node reports INSERT whatever the
        // WriteOperation constructor set.
        operationType = "INSERT";
    }

    public InsertPlanNode(QueryRequest query, StatementContext context) throws Exception {
        super(query, context);
        operationType = "INSERT";
    }

    @Override
    public Object clone() {
        // The copy is built with no context, and copyFrom then copies this operation's state into
        // it.
        InsertPlanNode copy = new InsertPlanNode(null);
        copy.copyFrom(this);
        return copy;
    }

}
