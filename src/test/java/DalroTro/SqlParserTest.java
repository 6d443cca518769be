/*
 * Parses statements through StatementFactory on a connection unwrapped to
 * AmazonMarketplaceConnection and inspects the resulting QueryRequest without running it. One test
 * covers each statement kind and the parts the parser records for it. The other checks that syntax
 * errors give the line and column where parsing stopped, along with a specific message.
 */
package DalroTro;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import org.junit.jupiter.api.Test;

class SqlParserTest {
  private static QueryRequest parse(Connection c, String sql) throws SQLException {
    return new StatementFactory().create(c.unwrap(AmazonMarketplaceConnection.class), 1, sql).getQuery();
  }

  private static String error(Connection c, String sql) {
    return assertThrows(SQLException.class, () -> parse(c, sql)).getMessage();
  }

  @Test
  void parsesEveryStatementKind() throws SQLException {
    try (Connection c = DriverManager.getConnection(AmazonMarketplaceStatementTest.URL)) {
      QueryRequest insert = parse(c, "INSERT INTO ListingsItems (SKU, ProductType) VALUES ('a', ?), ('b', @type)");
      assertEquals(StatementKind.INSERT, insert.getKind());
      assertEquals("ListingsItems", insert.getTable().getName());
      assertEquals(2, insert.getRows().size());
      // A positional ? and the named @type each count as one parameter.
      assertEquals(2, insert.getParameterCount());
      QueryRequest update = parse(c, "UPDATE ListingsItems SET ProductType = 'x', Status = @s WHERE SKU = @s");
      assertEquals("ProductType", update.getAssignments().get(0).getName());
      // @s appears twice but is counted once, so named parameters are shared by name.
      assertEquals(1, update.getParameterCount());
      // The WHERE clause prints back in the form it was written.
      assertEquals("SKU = @s", update.getCriteria().toString());
      // A trailing semicolon is accepted.
      assertEquals(StatementKind.DELETE, parse(c, "DELETE FROM ListingsItems WHERE SKU IN ('a', 'b');").getKind());
      assertEquals(StatementKind.UPSERT, parse(c, "UPSERT INTO ListingsItems (SKU) VALUES ('z')").getKind());
      QueryRequest execute = parse(c, "EXECUTE GetReport ReportId = '1', @Format = 'csv'");
      assertEquals("GetReport", execute.getObjectName());
      // The second assignment was written as @Format, and its stored name drops the @.
      assertEquals("Format", execute.getAssignments().get(1).getName());
      QueryRequest create = parse(c, "CREATE TABLE Notes (Id INT PRIMARY KEY, Text VARCHAR(20) NOT NULL, Amount DECIMAL(10, 2))");
      assertTrue(create.getColumnDefinitions().get(0).isKey());
      assertFalse(create.getColumnDefinitions().get(1).isNullable());
      assertEquals(2, create.getColumnDefinitions().get(2).getScale());
      QueryRequest view = parse(c, "CREATE LOCAL VIEW Cheap AS SELECT a FROM (VALUES (1)) t(a) WHERE a < 2");
      // The view keeps its query as the text after AS, without the CREATE part.
      assertEquals("SELECT a FROM (VALUES (1)) t(a) WHERE a < 2", view.getViewQuery());
      assertEquals(StatementKind.ALTERVIEW, parse(c, "ALTER LOCAL VIEW Cheap AS SELECT 1 AS a").getKind());
      assertEquals(StatementKind.DROPVIEW, parse(c, "DROP LOCAL VIEW Cheap").getKind());
      SelectStatement select = parse(c, "SELECT o.a, COUNT(*) n FROM (VALUES (1)) o(a) LEFT JOIN (VALUES (1)) p(a) ON o.a = p.a"
          + " GROUP BY o.a ORDER BY n DESC LIMIT 5 OFFSET 1").getSelect();
      // The join type is kept as the keyword text, and COUNT(*) prints back as written even with
      // the alias n.
      assertEquals("LEFT", select.getJoins().get(0).type);
      assertEquals("COUNT(*)", select.getColumns().get(1).getExpression().toString());
      assertTrue(select.getOrderBy().get(0).descending);
    }
  }

  @Test
  void syntaxErrorsNameLineAndColumn() throws SQLException {
    try (Connection c = DriverManager.getConnection(AmazonMarketplaceStatementTest.URL)) {
      // Columns count from 1, and the message lists every statement keyword and quotes the unknown
      // word.
      assertEquals("Syntax error at line 1, column 1: Expected a statement (SELECT, INSERT, UPDATE, DELETE, UPSERT, EXECUTE, CREATE, ALTER or DROP) but found 'SELEC'.",
          error(c, "SELEC 1"));
      // The position reported is that of the opening quote.
      assertEquals("Syntax error at line 1, column 8: The string is not closed.", error(c, "SELECT 'abc"));
      // Column 17 is just past the last character of the 16-character second line.
      assertEquals("Syntax error at line 2, column 17: Expected ) but found the end of the statement.", error(c, "SELECT a FROM (VALUES (1)) t(a)\nWHERE a IN (1, 2"));
      // The semicolon ends the statement at column 32, and b at column 34 is rejected.
      assertEquals("Syntax error at line 1, column 34: Unexpected 'b' after the end of the statement.", error(c, "SELECT a FROM (VALUES (1)) t(a); b"));
      // Column 31 is the row (3), which has one value where the first row set the count at 2.
      assertEquals("Syntax error at line 1, column 31: Each VALUES row must have 2 values.", error(c, "SELECT * FROM (VALUES (1, 2), (3)) t(a, b)"));
      // A negative literal is refused while parsing because the token after LIMIT is '-', not a
      // number.
      assertEquals("Syntax error at line 1, column 39: LIMIT takes a whole number, not '-'.", error(c, "SELECT a FROM (VALUES (1)) t(a) LIMIT -1"));
      // Plain CREATE VIEW is not accepted, only LOCAL VIEW.
      assertEquals("Syntax error at line 1, column 8: Expected TABLE or LOCAL VIEW but found 'VIEW'.", error(c, "CREATE VIEW v AS SELECT 1"));
      assertEquals("Syntax error at line 1, column 8: Unexpected character '#'.", error(c, "SELECT #"));
      // An unknown table is reported without a line and column, unlike the syntax errors above.
      assertEquals("The table or view 'Nowhere' does not exist.", error(c, "DELETE FROM Nowhere"));
    }
  }
}
