package DalroTro;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.*;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SelectEvaluatorTest {
  static final String T = " FROM (VALUES (1, 'a', 10), (2, 'B', NULL), (3, NULL, 30), (4, 'b', 40)) AS t(n, s, v)";
  private Connection connection;

  @BeforeEach
  void open() throws SQLException {
    connection = DriverManager.getConnection(AmazonMarketplaceStatementTest.URL);
  }

  @AfterEach
  void close() throws SQLException {
    connection.close();
  }

  /** The rows as "a,b|c,d", NULL as null; the parameters bound in order. */
  private String rows(String sql, Object... parameters) throws SQLException {
    try (PreparedStatement p = connection.prepareStatement(sql)) {
      for (int i = 0; i < parameters.length; i++) p.setObject(i + 1, parameters[i]);
      List<String> rows = new ArrayList<String>();
      try (ResultSet rs = p.executeQuery()) {
        while (rs.next()) {
          List<String> row = new ArrayList<String>();
          for (int c = 1; c <= rs.getMetaData().getColumnCount(); c++) row.add(String.valueOf(rs.getObject(c)));
          rows.add(String.join(",", row));
        }
      }
      return String.join("|", rows);
    }
  }

  @Test
  void precedence() throws SQLException {
    assertEquals("7,9,3,3,3.5,-6", rows("SELECT 1 + 2 * 3, (1 + 2) * 3, 10 - 4 - 3, 7 / 2, 7.0 / 2, -2 * 3"));
    assertEquals("1|2|4", rows("SELECT n" + T + " WHERE n = 1 OR n = 2 AND s = 'b' OR v = 40"));
    assertEquals("2", rows("SELECT n" + T + " WHERE (n = 1 OR n = 2) AND s = 'b'"));
    assertEquals("4", rows("SELECT n" + T + " WHERE NOT n = 2 AND s = 'b'"));
    assertEquals("2|3", rows("SELECT n" + T + " WHERE n BETWEEN 1 + 1 AND 6 / 2"));
    assertEquals("a1", rows("SELECT s || n" + T + " WHERE n < 2"));
  }

  @Test
  void nullFollowsThreeValuedLogic() throws SQLException {
    assertEquals("true,null,null,true,false|false,null,false,null,true|null,null,null,null,null",
        rows("SELECT a, b, a AND b, a OR b, NOT a FROM (VALUES (TRUE, NULL), (FALSE, NULL), (NULL, NULL)) t(a, b)"));
    assertEquals("", rows("SELECT n" + T + " WHERE v = NULL OR NOT v = NULL OR v <> NULL"));
    assertEquals("1|3|4", rows("SELECT n" + T + " WHERE NOT (v < 20 AND v > 100)"));
    assertEquals("2", rows("SELECT n" + T + " WHERE v IS NULL"));
    assertEquals("3", rows("SELECT n" + T + " WHERE s IS NULL AND v IS NOT NULL"));
    assertEquals("null,Bx|31,null", rows("SELECT v + 1, s || 'x'" + T + " WHERE n = 2 OR n = 3"));
    assertEquals("1|2|4", rows("SELECT n" + T + " WHERE s LIKE '_'"));
    assertEquals("3", rows("SELECT n" + T + " WHERE NOT s LIKE '%' OR s IS NULL"));
  }

  @Test
  void inLists() throws SQLException {
    assertEquals("1|3", rows("SELECT n" + T + " WHERE n IN (1, 3, 5)"));
    assertEquals("2|4", rows("SELECT n" + T + " WHERE s IN ('b', 'zz')"));
    assertEquals("1|2", rows("SELECT n" + T + " WHERE n IN ('1', ?)", 2));
    assertEquals("1", rows("SELECT n" + T + " WHERE n IN (1, NULL)"));
    assertEquals("", rows("SELECT n" + T + " WHERE n NOT IN (1, NULL)"));
    assertEquals("2|4", rows("SELECT n" + T + " WHERE n NOT IN (1, 3)"));
    assertEquals("1|2|4", rows("SELECT n" + T + " WHERE s NOT IN ('c')"));
  }

  @Test
  void orderByAndLimit() throws SQLException {
    assertEquals("3|1|2|4", rows("SELECT n" + T + " ORDER BY s, n"));
    assertEquals("4|3|1|2", rows("SELECT n, v AS value" + T + " ORDER BY value DESC").replaceAll(",[^|]*", ""));
    assertEquals("2|4", rows("SELECT s, n" + T + " WHERE s IS NOT NULL ORDER BY 1 DESC, 2 LIMIT 2").replaceAll("[^|]*,", ""));
    assertEquals("", rows("SELECT n" + T + " LIMIT 0"));
    assertEquals("2|3", rows("SELECT n" + T + " ORDER BY n LIMIT ? OFFSET 1", 2));
    assertEquals("", rows("SELECT n" + T + " LIMIT 9 OFFSET 9"));
    SQLException negative = assertThrows(SQLException.class, () -> rows("SELECT n" + T + " LIMIT ?", -1));
    assertEquals("LIMIT must be a whole number of 0 or more, not -1.", negative.getMessage());
    try (Statement s = connection.createStatement()) {
      s.setMaxRows(1);
      ResultSet rs = s.executeQuery("SELECT n" + T + " ORDER BY n DESC");
      assertTrue(rs.next());
      assertEquals(4, rs.getInt(1));
      assertFalse(rs.next());
    }
  }

  @Test
  void textComparesWithCaseOnlyInCaseSensitiveMode() throws SQLException {
    assertEquals("2|4", rows("SELECT n" + T + " WHERE s = 'b' AND s LIKE 'B%'"));
    assertEquals("a|B|null", rows("SELECT DISTINCT s" + T));
    connection.close();
    connection = DriverManager.getConnection(AmazonMarketplaceStatementTest.URL + ";QueryEngineMode=CaseSensitive");
    assertEquals("4", rows("SELECT n" + T + " WHERE s = 'b' OR s LIKE 'A%'"));
    assertEquals("2,B|1,a|4,b", rows("SELECT n, s" + T + " WHERE s IS NOT NULL ORDER BY s"));
    assertEquals("a|B|null|b", rows("SELECT DISTINCT s" + T));
  }

  @Test
  void joinsAndStar() throws SQLException {
    String orders = " FROM (VALUES ('o1', 'x'), ('o2', 'y')) o(id, buyer)";
    String items = " (VALUES ('o1', 'pen'), ('o1', 'ink'), ('o3', 'pad')) i(orderId, sku)";
    assertEquals("o1,pen|o1,ink", rows("SELECT o.id, sku" + orders + " JOIN" + items + " ON o.id = i.orderId"));
    assertEquals("o1,ink|o1,pen|o2,null", rows("SELECT id, i.sku" + orders + " LEFT JOIN" + items + " ON id = orderId ORDER BY id, sku"));
    assertEquals("o2,y,o1,pen", rows("SELECT *" + orders + " CROSS JOIN" + items + " WHERE buyer = 'y' LIMIT 1"));
    assertEquals("o1,pen", rows("SELECT i.*" + orders + " JOIN" + items + " ON o.id = i.orderId LIMIT 1"));
    SQLException ambiguous = assertThrows(SQLException.class, () -> rows("SELECT id" + orders + " JOIN (VALUES (1)) p(id) ON 1 = 1"));
    assertEquals("The column name 'id' is ambiguous.", ambiguous.getMessage());
  }
}
