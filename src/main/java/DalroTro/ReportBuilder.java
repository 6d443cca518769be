package DalroTro;

import java.sql.SQLException;

// Reads what follows a report column's table name and label (ReportColumn): the statement may end there, with an
// optional ';'; any other token is an error at its place.
public class ReportBuilder {
  public static void apply(BaseStatement statement, TokenStream tokens) throws SQLException {
    // A trailing ';' is optional and consumed if present.
    tokens.accept(";");
    if (!tokens.atEnd()) {
      // The error points at the first token left over.
      throw tokens.errorAt(tokens.peek().position, "Unexpected '" + tokens.peek().text + "' after the label of " + statement.getTableName() + ".");
    }
  }
}
