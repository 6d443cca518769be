package DalroTro;

// A cursor over another cursor's rows under other columns (AutoCache's result under the statement's names).
public class MappedResultCursor extends ResultCursor {
  public MappedResultCursor(StatementContext context, ResultCursor source, ColumnMeta[] columns) {
    // The source's rows are shared and shown under the given columns, in the same order.
    super(columns, source.getRows());
  }
}
