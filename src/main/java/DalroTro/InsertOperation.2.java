package DalroTro;

/**
 * An INSERT operation.
 */
public class InsertOperation extends DmlOperation {

    /**
     * The context may be null here, as clone() passes it.
     */
    public InsertOperation(OperationContext context) {
        super(context);
        operationType = "INSERT";
    }

    public InsertOperation(ParsedStatement query, OperationContext context) throws Exception {
        super(query, context);
        operationType = "INSERT";
    }

    @Override
    public Object clone() {
        // The copy is built with no context, and copyFrom then copies this operation's state into
        // it.
        InsertOperation fo = new InsertOperation(null);
        fo.copyFrom(this);
        return fo;
    }

}
