package DalroTro;

import java.util.ArrayList;

// The cursor of a schema query (BaseCursorStatement.schemaQuery): the given rows, with the statement's
// select items as its expressions.
public class BasicSchemaCursor extends ResultCursor {
  private NodeList<NamedExpression> expressions;

  public BasicSchemaCursor(StatementContext context, SelectStatement statement, ArrayList rows) {
    // The cursor starts with no column metadata and passes the rows to ResultCursor as given.
    super(new ColumnMeta[0], rows);
  }

  public void setExpressions(NodeList<NamedExpression> expressions) {
    this.expressions = expressions;
  }
}
