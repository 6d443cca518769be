package DalroTro;

import java.util.List;

// A table whose rows are written in the statement: (VALUES (...), ...) AS name(columns).
public class DerivedTable extends TableReference {
  private final TableDefinition definition;
  private final List<Expression[]> rows;

  public DerivedTable(TableDefinition definition, StatementContext context, List<Expression[]> rows) throws Exception {
    super(definition, context);
    this.definition = definition;
    this.rows = rows;
  }

  public List<Expression[]> getRows() {
    return rows;
  }

  public TableDefinition getDefinition() {
    return definition;
  }

  @Override
  public Object clone() {
    try {
      return new DerivedTable(definition, context, rows);
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }
}
