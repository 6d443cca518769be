/*
 * Runs SQL through the JDBC driver via DriverManager, using a connection string with fixed
 * marketplace, seller and token values. The SELECTs read an inline VALUES table, so most
 * statements need no API call. Each test opens its own connection and statements in
 * try-with-resources. The checks cover result metadata, row order, column lookup by name,
 * positional and named parameter binding, and the exact text of the SQLExceptions for syntax,
 * table and column errors.
 */
package DalroTro;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.sql.*;
import org.junit.jupiter.api.Test;

class AmazonMarketplaceStatementTest {
  static final String URL = "jdbc:amazonmarketplace:URL=http://127.0.0.1:9;Marketplace=United States;SellerId=A1;OAuthAccessToken=t";
  /**
   * Three rows, one with a NULL Price, so a filter on Price drops exactly the Ink row.
   */
  static final String ITEMS = "(VALUES (1, 'Pen', 2.50), (2, 'Ink', NULL), (3, 'Pad', 4.25)) AS items(Id, Name, Price)";

  @Test
  void selectRunsThroughStatementAndResultSet() throws SQLException {
    try (Connection c = DriverManager.getConnection(URL); Statement s = c.createStatement();
         ResultSet rs = s.executeQuery("SELECT Id, Name AS Label, Price * 2 FROM " + ITEMS + " WHERE Price IS NOT NULL ORDER BY Id DESC")) {
      ResultSetMetaData md = rs.getMetaData();
      assertEquals(3, md.getColumnCount());
      assertEquals("Label", md.getColumnLabel(2));
      assertEquals(Types.INTEGER, md.getColumnType(1));
      assertEquals(Types.DECIMAL, md.getColumnType(3));
      // Price IS NOT NULL leaves Ids 1 and 3, and ORDER BY Id DESC puts 3 first and 1 second.
      assertTrue(rs.next());
      assertEquals(3, rs.getObject(1));
      // Lookups by name ignore case: the label "Label" is found as "label", and Id as "ID" below.
      assertEquals("Pad", rs.getString("label"));
      // Pad's price 4.25 doubled is 8.50; compareTo ignores scale, so 8.5 matches whatever scale
      // the driver returns.
      assertEquals(0, new BigDecimal("8.5").compareTo(rs.getBigDecimal(3)));
      assertTrue(rs.next());
      assertEquals(1, rs.getInt("ID"));
      assertFalse(rs.next());
    }
  }

  @Test
  void preparedStatementBindsQuestionMarkAndNamedParameters() throws SQLException {
    try (Connection c = DriverManager.getConnection(URL);
         PreparedStatement p = c.prepareStatement("SELECT Name FROM " + ITEMS + " WHERE Id >= ? AND Name <> @skip ORDER BY Name")) {
      // The ? is parameter 1 and the named @skip is parameter 2, numbered in order of appearance.
      p.setInt(1, 2);
      p.setString(2, "pad");
      try (ResultSet rs = p.executeQuery()) {
        // Id >= 2 keeps Ink and Pad, and Name <> 'pad' then drops Pad although the case differs,
        // leaving only Ink.
        assertTrue(rs.next());
        assertEquals("Ink", rs.getString(1));
        assertFalse(rs.next());
      }
      p.clearParameters();
      // clearParameters unsets both values, so the run fails and the message names the first unset
      // index.
      SQLException missing = assertThrows(SQLException.class, p::executeQuery);
      assertTrue(missing.getMessage().contains("parameter 1"), missing.getMessage());
      // The statement has only two parameters, so binding index 3 is refused.
      assertThrows(SQLException.class, () -> p.setInt(3, 1));
      // a java.sql.Date binds as a date
      PreparedStatement d = c.prepareStatement("SELECT Name FROM " + ITEMS + " WHERE ? > '2024-01-01' AND Id = 1");
      d.setDate(1, Date.valueOf("2024-01-02"));
      try (ResultSet rs = d.executeQuery()) {
        assertTrue(rs.next());
      }
    }
  }

  @Test
  void errorsAreSqlExceptionsThatSayWhatAndWhere() throws SQLException {
    try (Connection c = DriverManager.getConnection(URL); Statement s = c.createStatement()) {
      SQLException syntax = assertThrows(SQLException.class, () -> s.executeQuery("SELECT Id,\n FROM " + ITEMS));
      assertEquals("Syntax error at line 2, column 2: Expected an expression but found 'FROM'.", syntax.getMessage());
      SQLException table = assertThrows(SQLException.class, () -> s.executeQuery("SELECT * FROM NoSuchTable"));
      assertEquals("The table or view 'NoSuchTable' does not exist.", table.getMessage());
      SQLException column = assertThrows(SQLException.class, () -> s.executeQuery("SELECT Colour FROM " + ITEMS));
      assertEquals("The column 'Colour' was not found.", column.getMessage());
      // executeUpdate refuses a statement that returns rows.
      assertThrows(SQLException.class, () -> s.executeUpdate("SELECT 1 FROM " + ITEMS));
      // An API-backed table is checked the same way, here with an unknown column in the WHERE
      // clause.
      SQLException apiColumn = assertThrows(SQLException.class, () -> s.executeQuery("SELECT Sku FROM ListingsItems WHERE Colour = 'red'"));
      assertEquals("The column 'Colour' was not found.", apiColumn.getMessage());
    }
  }
}
