/*
 * Statement node parsed from tokens that name a table and a label, with the remaining tokens
 * handed to ReportBuilder.apply.
 */
package DalroTro;

public class ReportColumn extends BaseStatement {
    private String label;

    public ReportColumn(TokenStream tokens, StatementContext context) throws Exception {
        super(context);

        // Skips the leading token; the table name is the next one and the label the one after it.
        tokens.next();
        tableName = tokens.current().text;
        table = new TableReference(context.findTable(tableName), context);
        label = tokens.next().text;

        ReportBuilder.apply(this, tokens);
    }

    private ReportColumn(StatementContext context) {
        super(context);
    }


    public String getLabel() {
        return label;
    }

    @Override
    public Object clone() {
        // The copy starts from the private constructor with no context and takes every field,
        // label included, through copyFrom.
        ReportColumn copy = new ReportColumn(null );
        copy.copyFrom(this);
        return copy;
    }


    @Override
    protected void copyFrom(BaseStatement other) {
        super.copyFrom(other);
        label = ((ReportColumn) other).label;
    }


    /**
     * Visitors are not called for this statement.
     */
    @Override
    public void accept( StatementVisitor visitor) throws Exception {
    }
}
