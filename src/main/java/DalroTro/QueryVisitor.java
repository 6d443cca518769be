package DalroTro;

// Visits the tables a statement names (FROM, joins, and the table INSERT, UPDATE or DELETE changes);
// a subclass sees each in matchTable. StatementVisitor under the name the SELECT classes use.
public class QueryVisitor implements StatementVisitor {

  public void visit(QueryRequest request) throws Exception {
    // The tables the SELECT reads are visited first, then the table the statement changes, if any.
    for (TableReference table : StatementUtils.collectTables(request.getSelect())) visit(table);
    if (request.getTable() != null) visit(request.getTable());
  }

  @Override
  public void visit(BaseStatement statement) throws Exception {
    // Any other node is passed over; what matchTable returns is not used here.
    if (statement instanceof TableReference) matchTable((TableReference) statement);
  }

  /** Sees one table; returns the table to use for it (here the same). */
  protected TableReference matchTable(TableReference table) throws Exception {
    return table;
  }
}
