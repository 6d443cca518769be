/*
 * Drives QueryReportProcessor both directly and through JDBC. A subclass counts every table the
 * statement opens. This shows when a WHERE or LIMIT is decided before any table is read, and that
 * each run reads its tables once. Derived (VALUES ...) tables are read for real by the parent
 * class, while API tables give empty rows, so those tests send no request. Statements are parsed
 * in a StatementContext built over the connection's schema manager and then run with executeWith
 * and a ParameterList.
 */
package DalroTro;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.*;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class QueryReportProcessorTest {
  /**
   * Shares the connection URL of AmazonMarketplaceStatementTest, so both classes reach the same
   * driver setup.
   */
  static final String URL = AmazonMarketplaceStatementTest.URL;
  /**
   * A two-row inline table, (1, 'a') and (2, 'b') as columns n and s, appended to SELECTs that
   * need real rows.
   */
  static final String ROWS = " FROM (VALUES (1, 'a'), (2, 'b')) AS t(n, s)";

  /** The SELECT's own statement, counting the tables it reads; an API table gives no rows here. */
  static class CountingProcessor extends QueryReportProcessor {
    int reads;

    @Override
    protected ResultCursor openTable(TableReference table) throws SQLException {
      // Every open counts, whether of a derived table or an API table.
      reads++;
      return table instanceof DerivedTable ? super.openTable(table) : ResultNode.emptyRows(table);
    }
  }

  private static CountingProcessor statement(Connection connection, String sql) throws SQLException {
    // The cast holds only for connections opened by this driver.
    AmazonMarketplaceConnection c = (AmazonMarketplaceConnection) connection;
    StatementContext context = new StatementContext(c, c.getSchemaManager());
    CountingProcessor statement = new CountingProcessor();
    statement.setup(context, SqlParser.parse(sql, context), 2);
    return statement;
  }

  /** The rows as "a,b|c,d". */
  private static String rows(ResultCursor cursor) throws SQLException {
    List<String> rows = new ArrayList<String>();
    while (cursor.next()) {
      List<String> row = new ArrayList<String>();
      // A null value prints as the word null through asString's fallback argument.
      for (int c = 0; c < cursor.getColumns().length; c++) row.add(cursor.getDataValue(c).asString("null"));
      rows.add(String.join(",", row));
    }
    return String.join("|", rows);
  }

  private static ParameterList values(int first) {
    ParameterList values = new ParameterList();
    values.set(1, new DataValue(Types.INTEGER, first, null));
    return values;
  }

  @Test
  void selectOfAnApiTableThatIsKnownEmptyGivesItsColumnsAndNoRowsWithoutARequest() throws Exception {
    try (Connection c = DriverManager.getConnection(URL); Statement s = c.createStatement()) {
      // The factory picks QueryReportProcessor for a plain SELECT.
      assertInstanceOf(QueryReportProcessor.class, new StatementFactory().create((ProviderConnection) c, 2, "SELECT 1"));
      // No row can pass any of these WHERE or LIMIT clauses, yet the result still reports both
      // columns of the select list.
      for (String sql : new String[] {"SELECT AmazonOrderId, OrderStatus FROM Orders WHERE 1 = 0",
          "SELECT AmazonOrderId, OrderStatus FROM Orders WHERE NOT (2 > 1 OR 'x' = 'y') ORDER BY 1 LIMIT 5",
          "SELECT AmazonOrderId, OrderStatus FROM Orders LIMIT 0"}) {
        try (ResultSet rs = s.executeQuery(sql)) {
          assertEquals(2, rs.getMetaData().getColumnCount(), sql);
          assertEquals("OrderStatus", rs.getMetaData().getColumnName(2));
          assertFalse(rs.next(), sql);
        }
      }
    }
  }

  @Test
  void conditionsAreWorkedOutAheadOnlyWhenTheyNameNoColumnOrParameter() throws Exception {
    try (Connection c = DriverManager.getConnection(URL)) {
      // 1 = 2 is false whatever the row, so the AND is false ahead of time, no table is opened and
      // reads stays 0.
      CountingProcessor never = statement(c, "SELECT AmazonOrderId FROM Orders WHERE 1 = 2 AND 'a' = 'a'");
      assertEquals("", rows(never.executeWith(null)));
      assertEquals(0, never.reads);

      // 1 < 2 holds for every row, so the table is still read once.
      CountingProcessor always = statement(c, "SELECT AmazonOrderId FROM Orders WHERE 1 < 2");
      always.executeWith(null);
      assertEquals(1, always.reads);
      assertNull(always.getQuery().getSelect().getCriteria(), "an always-true WHERE is dropped");

      // None of these is decided before the table is opened: each is read once and gives no rows.
      for (String where : new String[] {"NULL = 1", "? = 1 LIMIT ?", "OrderStatus = 'Shipped' AND 1 = 0"}) {
        CountingProcessor unknown = statement(c, "SELECT AmazonOrderId FROM Orders WHERE " + where);
        ParameterList values = values(1);
        // In the second string, ? = 1 holds with the value 1 and LIMIT ? takes 0, so that case
        // gives no rows. The other strings have no second marker.
        values.set(2, new DataValue(Types.INTEGER, 0, null));
        assertEquals("", rows(unknown.executeWith(values)));
        assertEquals(1, unknown.reads, where);
      }

      CountingProcessor written = statement(c, "SELECT n" + ROWS + " WHERE 1 = 0");
      assertEquals("", rows(written.executeWith(null)));
      assertEquals(1, written.reads, "a WHERE over a (VALUES ...) table is never worked out ahead");
    }
  }

  @Test
  void eachRunReadsItsTablesOnceAndAfresh() throws Exception {
    try (Connection c = DriverManager.getConnection(URL)) {
      CountingProcessor statement = statement(c, "SELECT n, s" + ROWS + " WHERE n >= ? ORDER BY n DESC");
      // n >= 1 keeps both rows, and the ORDER BY puts n = 2 first.
      assertEquals("2,b|1,a", rows(statement.executeWith(values(1))));
      assertEquals(1, statement.reads, "the result loaded before execute is reopened, not read again");
      statement.setMaxRows(1);
      // A run with a new parameter value opens the table again, so reads rises to 2.
      assertEquals("2,b", rows(statement.executeWith(values(2))));
      assertEquals(2, statement.reads);
    }
    // The second URL keeps the part of URL after the first ':' found from index 5, puts the
    // novalidation prefix in front of it and adds ExpandAsteriskColumn=true.
    try (Connection c = DriverManager.getConnection("jdbc:amazonmarketplace:novalidation:" + URL.substring(URL.indexOf(':', 5) + 1) + ";ExpandAsteriskColumn=true");
         PreparedStatement p = c.prepareStatement("SELECT *" + ROWS + " WHERE s <> ?")) {
      // s <> 'a' removes row 1, leaving only (2, 'b').
      p.setString(1, "a");
      try (ResultSet rs = p.executeQuery()) {
        // With ExpandAsteriskColumn=true, SELECT * expands to the derived table's own columns,
        // with n first.
        assertEquals("n", rs.getMetaData().getColumnName(1));
        assertTrue(rs.next());
        assertEquals("b", rs.getString(2));
        assertFalse(rs.next());
      }
    }
  }
}
