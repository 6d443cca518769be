package DalroTro;

// A condition "column IN (SELECT parentColumn FROM parent ...)" that the provider puts on a child table's query; its subquery is run first.
public class SubqueryExpression extends AbstractHandler {
  private final String columnName;
  private final SelectStatement query;

  public SubqueryExpression(String columnName, SelectStatement query) {
    this.columnName = columnName;
    this.query = query;
  }

  public String getColumnName() { return columnName; }
  public SelectStatement getQuery() { return query; }

  @Override
  public String toString() {
    // Only the subquery's table is shown, as in "Id IN (SELECT ... FROM Parent)". query must not
    // be null.
    return columnName + " IN (SELECT ... FROM " + query.getTableName() + ")";
  }
}
