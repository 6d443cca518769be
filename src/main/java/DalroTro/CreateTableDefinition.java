package DalroTro;

// The parts of a CREATE TABLE statement as CreateTableStatement reads them: the table's name, IF NOT EXISTS and its columns (ColumnDefinition).
public class CreateTableDefinition {
  private final QueryRequest request;

  CreateTableDefinition(QueryRequest request) {
    this.request = request;
  }

  /** The name as written; the parser keeps no catalog or schema, so those are null. */
  public TableName getTableName() {
    return new TableName(null, null, request.getObjectName());
  }

  public boolean isIfNotExists() {
    // Read directly from the parsed request.
    return request.ifNotExists;
  }

  /** The columns in declaration order, each a ColumnDefinition. */
  public ColumnList<ColumnDefinition> getColumns() {
    // A new list on each call; adding or removing entries leaves the request's columns unchanged.
    ColumnList<ColumnDefinition> columns = new ColumnList<ColumnDefinition>();
    for (ColumnMeta column : request.getColumnDefinitions()) {
      columns.add(new ColumnDefinition(column));
    }
    return columns;
  }
}
