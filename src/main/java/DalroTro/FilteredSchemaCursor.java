package DalroTro;

// The cursor of a schema-only query without a table: the rows of its source, with the columns set on it.
public class FilteredSchemaCursor extends ResultCursor {
  private ColumnMeta[] columns;
  private SchemaFilter filter;
  /**
   * Only stored here; true by default.
   */
  private boolean resolveFunctions = true;

  public FilteredSchemaCursor(StatementContext context, SelectStatement statement, ResultCursor source) {
    // Columns and rows come from the source when the cursor is built; the context and statement
    // are not kept.
    super(source.getColumns(), source.getRows());
    this.columns = source.getColumns();
  }

  public void setColumns(ColumnMetaSet columns) {
    // Changes only what getColumns returns; the superclass keeps the source's columns.
    this.columns = columns.getColumns();
  }

  public void setFilter(SchemaFilter filter) {
    this.filter = filter;
  }

  /** Whether functions with arguments are run to find their result's type. */
  public void setResolveFunctions(boolean resolveFunctions) {
    this.resolveFunctions = resolveFunctions;
  }

  /** Called once the cursor is set up; it has nothing to read ahead. */
  public void initialize() {
  }

  @Override
  public ColumnMeta[] getColumns() {
    return columns;
  }
}
