/*
 * Runs SELECT statements through the driver's JDBC connection and compares the rows, flattened to
 * text by rows(), with expected strings. Most queries read the inline four-row table T, whose rows
 * hold a lowercase, an uppercase and a null text value plus a null number. Each test checks how
 * operators, NULLs, IN lists, ordering, LIMIT, joins, grouping, aggregates, LIKE and the SQUARE
 * and FIRSTARGUMENT functions treat those cases. A fresh connection is opened before each test and
 * closed after it. Tests that need another mode or server close it and replace the field, so the
 * after-each close applies to the replacement.
 */
package DalroTro;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.*;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SelectEvaluatorTest {
  /**
   * Rows 2 and 4 differ only in the case of s, row 2 has a null v and row 3 a null s, and every
   * expected result below depends on exactly these four rows.
   */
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
          // String.valueOf turns a SQL NULL into the text "null", and the column count comes from
          // the metadata so any select list works.
          for (int c = 1; c <= rs.getMetaData().getColumnCount(); c++) row.add(String.valueOf(rs.getObject(c)));
          rows.add(String.join(",", row));
        }
      }
      return String.join("|", rows);
    }
  }

  @Test
  void precedence() throws SQLException {
    // Integer division truncates (7 / 2 = 3) while a decimal operand keeps the fraction (3.5), and
    // subtraction groups to the left: (10 - 4) - 3 = 3.
    assertEquals("7,9,3,3,3.5,-6", rows("SELECT 1 + 2 * 3, (1 + 2) * 3, 10 - 4 - 3, 7 / 2, 7.0 / 2, -2 * 3"));
    // AND binds tighter than OR: n = 1, or n = 2 with s = 'b', or v = 40 gives rows 1, 2 and 4,
    // with row 2's 'B' matching because text compares without case by default.
    assertEquals("1|2|4", rows("SELECT n" + T + " WHERE n = 1 OR n = 2 AND s = 'b' OR v = 40"));
    assertEquals("2", rows("SELECT n" + T + " WHERE (n = 1 OR n = 2) AND s = 'b'"));
    // NOT applies only to n = 2, so of rows 2 and 4, which match s = 'b', only 4 remains.
    assertEquals("4", rows("SELECT n" + T + " WHERE NOT n = 2 AND s = 'b'"));
    // The bounds are evaluated first: 1 + 1 = 2 and the integer division 6 / 2 = 3.
    assertEquals("2|3", rows("SELECT n" + T + " WHERE n BETWEEN 1 + 1 AND 6 / 2"));
    assertEquals("a1", rows("SELECT s || n" + T + " WHERE n < 2"));
  }

  @Test
  void nullFollowsThreeValuedLogic() throws SQLException {
    assertEquals("true,null,null,true,false|false,null,false,null,true|null,null,null,null,null",
        rows("SELECT a, b, a AND b, a OR b, NOT a FROM (VALUES (TRUE, NULL), (FALSE, NULL), (NULL, NULL)) t(a, b)"));
    // Every comparison with NULL is unknown and NOT of unknown stays unknown, so no row passes.
    assertEquals("", rows("SELECT n" + T + " WHERE v = NULL OR NOT v = NULL OR v <> NULL"));
    // Row 2's null v makes the inner AND unknown and its negation too, while rows 1, 3 and 4 make
    // the AND false and pass.
    assertEquals("1|3|4", rows("SELECT n" + T + " WHERE NOT (v < 20 AND v > 100)"));
    assertEquals("2", rows("SELECT n" + T + " WHERE v IS NULL"));
    assertEquals("3", rows("SELECT n" + T + " WHERE s IS NULL AND v IS NOT NULL"));
    assertEquals("null,Bx|31,null", rows("SELECT v + 1, s || 'x'" + T + " WHERE n = 2 OR n = 3"));
    assertEquals("1|2|4", rows("SELECT n" + T + " WHERE s LIKE '_'"));
    // For non-null s, LIKE '%' is true and NOT makes it false, and row 3's null makes it unknown,
    // so only IS NULL brings row 3 in.
    assertEquals("3", rows("SELECT n" + T + " WHERE NOT s LIKE '%' OR s IS NULL"));
  }

  @Test
  void inLists() throws SQLException {
    assertEquals("1|3", rows("SELECT n" + T + " WHERE n IN (1, 3, 5)"));
    assertEquals("2|4", rows("SELECT n" + T + " WHERE s IN ('b', 'zz')"));
    // The text '1' matches the number 1, and the parameter bound to 2 matches row 2.
    assertEquals("1|2", rows("SELECT n" + T + " WHERE n IN ('1', ?)", 2));
    // A NULL in the list turns a non-match into unknown rather than false, so IN keeps only row 1
    // and NOT IN below keeps nothing.
    assertEquals("1", rows("SELECT n" + T + " WHERE n IN (1, NULL)"));
    assertEquals("", rows("SELECT n" + T + " WHERE n NOT IN (1, NULL)"));
    assertEquals("2|4", rows("SELECT n" + T + " WHERE n NOT IN (1, 3)"));
    // Row 3's null s makes NOT IN unknown, so that row drops out.
    assertEquals("1|2|4", rows("SELECT n" + T + " WHERE s NOT IN ('c')"));
  }

  @Test
  void orderByAndLimit() throws SQLException {
    // Null sorts first in ascending order, and 'B' and 'b' tie without case, so n breaks the tie:
    // 2 before 4.
    assertEquals("3|1|2|4", rows("SELECT n" + T + " ORDER BY s, n"));
    // Ordering by the alias puts row 2's null v last in descending order, and replaceAll strips
    // the second column to leave n.
    assertEquals("4|3|1|2", rows("SELECT n, v AS value" + T + " ORDER BY value DESC").replaceAll(",[^|]*", ""));
    // ORDER BY 1 DESC puts B and b, equal without case, before a, column 2 orders them 2 then 4,
    // LIMIT 2 cuts a, and the regex keeps only n.
    assertEquals("2|4", rows("SELECT s, n" + T + " WHERE s IS NOT NULL ORDER BY 1 DESC, 2 LIMIT 2").replaceAll("[^|]*,", ""));
    assertEquals("", rows("SELECT n" + T + " LIMIT 0"));
    // The LIMIT parameter is 2, so after skipping n = 1 rows 2 and 3 remain.
    assertEquals("2|3", rows("SELECT n" + T + " ORDER BY n LIMIT ? OFFSET 1", 2));
    // An OFFSET past the last row gives an empty result rather than an error.
    assertEquals("", rows("SELECT n" + T + " LIMIT 9 OFFSET 9"));
    SQLException negative = assertThrows(SQLException.class, () -> rows("SELECT n" + T + " LIMIT ?", -1));
    assertEquals("LIMIT must be a whole number of 0 or more, not -1.", negative.getMessage());
    try (Statement s = connection.createStatement()) {
      // setMaxRows caps the result without any LIMIT, so only the first row in descending order, n
      // = 4, comes back.
      s.setMaxRows(1);
      ResultSet rs = s.executeQuery("SELECT n" + T + " ORDER BY n DESC");
      assertTrue(rs.next());
      assertEquals(4, rs.getInt(1));
      assertFalse(rs.next());
    }
  }

  @Test
  void textComparesWithCaseOnlyInCaseSensitiveMode() throws SQLException {
    // In the default mode both = and LIKE ignore case, so rows 2 and 4 both match.
    assertEquals("2|4", rows("SELECT n" + T + " WHERE s = 'b' AND s LIKE 'B%'"));
    // DISTINCT treats 'B' and 'b' as one value and keeps 'B', the one met first.
    assertEquals("a|B|null", rows("SELECT DISTINCT s" + T));
    connection.close();
    // Reconnects in case-sensitive mode, and the replaced field is closed by close() after the
    // test.
    connection = DriverManager.getConnection(AmazonMarketplaceStatementTest.URL + ";QueryEngineMode=CaseSensitive");
    // Now only row 4 equals 'b', and 'a' no longer matches 'A%'.
    assertEquals("4", rows("SELECT n" + T + " WHERE s = 'b' OR s LIKE 'A%'"));
    // Uppercase sorts before lowercase: B, then a, then b.
    assertEquals("2,B|1,a|4,b", rows("SELECT n, s" + T + " WHERE s IS NOT NULL ORDER BY s"));
    // 'B' and 'b' are now distinct values, listed in the order first met.
    assertEquals("a|B|null|b", rows("SELECT DISTINCT s" + T));
  }

  @Test
  void joinsAndStar() throws SQLException {
    String orders = " FROM (VALUES ('o1', 'x'), ('o2', 'y')) o(id, buyer)";
    String items = " (VALUES ('o1', 'pen'), ('o1', 'ink'), ('o3', 'pad')) i(orderId, sku)";
    // The inner join keeps only o1, once per matching item, because o2 and o3 have no partner.
    assertEquals("o1,pen|o1,ink", rows("SELECT o.id, sku" + orders + " JOIN" + items + " ON o.id = i.orderId"));
    // LEFT JOIN keeps o2 with a null sku, and the unqualified id and orderId resolve because each
    // name occurs on one side only.
    assertEquals("o1,ink|o1,pen|o2,null", rows("SELECT id, i.sku" + orders + " LEFT JOIN" + items + " ON id = orderId ORDER BY id, sku"));
    // * expands to the orders columns followed by the items columns.
    assertEquals("o2,y,o1,pen", rows("SELECT *" + orders + " CROSS JOIN" + items + " WHERE buyer = 'y' LIMIT 1"));
    assertEquals("o1,pen", rows("SELECT i.*" + orders + " JOIN" + items + " ON o.id = i.orderId LIMIT 1"));
    // Both sides have a column id, so the unqualified name is rejected.
    SQLException ambiguous = assertThrows(SQLException.class, () -> rows("SELECT id" + orders + " JOIN (VALUES (1)) p(id) ON 1 = 1"));
    assertEquals("The column name 'id' is ambiguous.", ambiguous.getMessage());
  }

  /** GROUP BY with COUNT and SUM, LIKE with wildcards and an escape, SQUARE, a join on a key column. */
  @Test
  void groupsLikeFunctionsAndKeyJoins() throws SQLException {
    String orders = " FROM (VALUES ('o1', 'Shipped', 10.50), ('o2', 'Pending', 5.25), ('o3', 'Shipped', 4.00), ('o4', 'Canceled', NULL)) o(Id, Status, Total)";
    String items = " (VALUES ('o1', 'Pen', 2), ('o1', 'Ink', 1), ('o3', 'Pad', 3), ('o9', '10%', 1)) i(OrderId, Sku, Qty)";
    // Canceled's only Total is NULL, so its SUM is null while COUNT(*) still counts the row, and
    // Shipped sums 10.50 + 4.00.
    assertEquals("Canceled,1,null|Pending,1,5.25|Shipped,2,14.5", rows("SELECT Status, COUNT(*), SUM(Total)" + orders + " GROUP BY Status ORDER BY Status"));
    // Shipped orders o1 and o3 have quantities 2 + 1 + 3 = 6, Pending o2 has no items and is
    // dropped by the inner join, and HAVING compares with 1 + 1 = 2.
    assertEquals("Shipped,6", rows("SELECT Status, SUM(Qty) AS n" + orders + " JOIN" + items + " ON i.OrderId = o.Id GROUP BY Status HAVING SUM(Qty) > 1 + 1"));
    assertEquals("Pad|Pen", rows("SELECT Sku FROM" + items + " WHERE Sku LIKE 'P%' ORDER BY 1"));
    // '_n_' matches Ink, and '__\%' needs two characters and then a literal %, which matches 10%.
    assertEquals("Ink|10%", rows("SELECT Sku FROM" + items + " WHERE Sku LIKE '_n_' OR Sku LIKE '__\\%'"));
    // Only Pen has Qty 2, SQUARE returns a double (4.0), and FIRSTARGUMENT returns its first
    // argument.
    assertEquals("4.0,2.25,Pen", rows("SELECT SQUARE(Qty), SQUARE(1.5), FIRSTARGUMENT(Sku, 'x') FROM" + items + " WHERE Qty = 3 - 1 AND Sku <> '10%'"));
    // The squares 1600, 900 and 100 set the order, and row 2 with its null v is filtered out.
    assertEquals("4|3|1", rows("SELECT n" + T + " WHERE v IS NOT NULL ORDER BY SQUARE(v) DESC"));
    // v - n * 4 gives 6, null, 18 and 24 across the rows, so MAX is 24.
    assertEquals("1600.0,24", rows("SELECT MAX(SQUARE(v)), MAX(FIRSTARGUMENT(v - n * 4))" + T));
    SQLException notNumber = assertThrows(SQLException.class, () -> rows("SELECT SQUARE(Sku) FROM" + items));
    assertEquals("SQUARE: The argument 'Pen' is not a valid number.", notNumber.getMessage());
    // The item for o9 has no order and is left out, while o2 and o4 keep null item columns.
    assertEquals("o1,Ink,1|o1,Pen,2|o2,null,null|o3,Pad,3|o4,null,null", rows("SELECT Id, Sku, Qty" + orders + " LEFT JOIN" + items + " ON Id = OrderId ORDER BY Id, Sku"));
  }

  /** As a user runs it against the stand-in (its seed file): the seeded orders by status, and joined to their items. */
  @Test
  void ordersGroupedAndJoinedToTheirItems() throws Exception {
    // Starts the marketplace stub and reconnects to its port, so the expected values depend on the
    // orders and items it serves, and the finally block stops it even when an assertion fails.
    DalroTro.stubs.MarketplaceStub stub = StandIn.start();
    connection.close();
    connection = StandIn.connect(stub.getPort(), "");
    try {
      assertEquals("Shipped,2,123.95|Unshipped,1,19.99", rows("SELECT OrderStatus, COUNT(*), SUM(OrderTotalAmount) FROM Orders GROUP BY OrderStatus ORDER BY 1"));
      assertEquals("111-0000001-0000001,2|111-0000002-0000002,1|111-0000003-0000003,1",
          rows("SELECT o.AmazonOrderId, COUNT(i.SellerSKU) FROM Orders o JOIN OrderItems i ON o.AmazonOrderId = i.AmazonOrderId GROUP BY o.AmazonOrderId ORDER BY 1"));
    } finally {
      stub.stop();
    }
  }

  @Test
  void aggregatesSkipNulls() throws SQLException {
    // COUNT(v), SUM, AVG, MIN and MAX skip row 2's null, so 80 over 3 values gives the average
    // 26.666….
    assertEquals("4,3,80,26.66666666666667,10,40", rows("SELECT COUNT(*), COUNT(v), SUM(v), AVG(v), MIN(v), MAX(v)" + T));
    // Without GROUP BY an empty input still gives one row, with the counts 0 and the other
    // aggregates null.
    assertEquals("0,0,null,null,null", rows("SELECT COUNT(*), COUNT(s), SUM(v), MIN(s), MAX(v)" + T + " WHERE n > 9"));
    // With GROUP BY an empty input forms no groups, so there is no output row at all.
    assertEquals("", rows("SELECT s, COUNT(*)" + T + " WHERE n > 9 GROUP BY s"));
    // The null s forms its own group and sorts first, and 'B' with 'b' form one group of 2 whose
    // SUM is 40 because row 2's null is skipped.
    assertEquals("null,1,30|a,1,10|B,2,40", rows("SELECT s, COUNT(*), SUM(v)" + T + " GROUP BY s ORDER BY s"));
    assertEquals("a,b,3", rows("SELECT MIN(s), MAX(s), COUNT(s)" + T));
    assertEquals("B", rows("SELECT s" + T + " GROUP BY s HAVING COUNT(*) > 1"));
    // Aggregates are not allowed in WHERE, and the error carries SQLState 42803.
    SQLException where = assertThrows(SQLException.class, () -> rows("SELECT n" + T + " WHERE COUNT(*) > 1"));
    assertEquals("42803", where.getSQLState());
    assertThrows(SQLException.class, () -> rows("SELECT SUM(*)" + T));
  }

  @Test
  void sumsAreExactDecimals() throws SQLException {
    // 0.1 + 0.2 + 0.25 sums exactly to 0.55, AVG divides by the 3 non-null values, and SUM(n)
    // still counts row 4 with its null x.
    assertEquals("0.55,0.1833333333333333,0.3,10", rows("SELECT SUM(x), AVG(x), SUM(x) - 0.25, SUM(n) FROM (VALUES (0.1, 1), (0.2, 2), (0.25, 3), (NULL, 4)) t(x, n)"));
    ColumnMeta price = new ColumnMeta("Price", Types.DECIMAL, 10);
    // Scale 2 makes the aggregate round its result to two places.
    price.setScale(2);
    DecimalAggregate sum = new DecimalAggregate(null, new DecimalColumn(price), new TypeConfiguration(false));
    AccumulatorList groups = new AccumulatorList();
    sum.add(groups, 0, new DataValue(ValueType.NUMBER, "1.004"));
    sum.add(groups, 0, new DataValue(ValueType.NUMBER, "1.002"));
    // 1.004 + 1.002 = 2.006 rounds to 2.01, so the rounding applies to the total rather than to
    // each added value.
    assertEquals(new java.math.BigDecimal("2.01"), sum.result(groups, 0).getValue());
    // SUM over a text column is an error.
    assertThrows(SQLException.class, () -> rows("SELECT SUM(s)" + T));
  }

  @Test
  void onlyANullFirstArgumentMakesAFunctionNull() throws SQLException {
    // Row 2's null v makes SQUARE null, but row 3's null s as the second argument does not: 30
    // squared is 900.0.
    assertEquals("2,null|3,900.0|4,1600.0", rows("SELECT FIRSTARGUMENT(n, s), SQUARE(v, s)" + T + " WHERE n > 1"));
  }

  @Test
  void likeEscapesAndFunctionArguments() throws SQLException {
    String t = " FROM (VALUES ('a%b'), ('axb'), ('a_b'), ('a\\b'), ('a\\xyz')) t(s)";
    // A backslash makes % or _ match literally.
    assertEquals("a%b", rows("SELECT s" + t + " WHERE s LIKE 'a\\%b'"));
    assertEquals("a_b", rows("SELECT s" + t + " WHERE s LIKE 'a\\_b'"));
    // An unescaped _ matches any one character, so the five-character a\xyz is the only miss.
    assertEquals("a%b|axb|a_b|a\\b", rows("SELECT s" + t + " WHERE s LIKE 'a_b'"));
    // In SQL the pattern reads a\\%: an escaped backslash and then the wildcard.
    assertEquals("a\\b|a\\xyz", rows("SELECT s" + t + " WHERE s LIKE 'a\\\\%'"));
    // A backslash before an ordinary letter matches that letter, so a\x% matches axb, and NOT LIKE
    // '%\\%' rejects every string containing a backslash.
    assertEquals("axb", rows("SELECT s" + t + " WHERE s LIKE 'a\\x%' AND s NOT LIKE '%\\\\%'"));
    assertEquals("null,null", rows("SELECT SQUARE(NULL), FIRSTARGUMENT(NULL, 'x')"));
    // SQUARE called with no argument reports the function by name.
    assertEquals("SQUARE: You must set one parameter.", assertThrows(SQLException.class, () -> rows("SELECT SQUARE()")).getMessage());
    // An unknown function gives SQLState 42883.
    assertEquals("42883", assertThrows(SQLException.class, () -> rows("SELECT CUBE(2)")).getSQLState());
  }
}
