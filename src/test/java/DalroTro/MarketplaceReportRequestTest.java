/*
 * Runs the report and OAuth procedures with EXECUTE over JDBC against a MarketplaceStub, started
 * once for the class and seeded from SEED. SEED holds a seller, access tokens and one OAuth client
 * with a refresh token and a single authorization code. It also holds two listings items, a DONE
 * report whose document is present, and a report that is IN_PROGRESS. Each test opens its own
 * connection through connect, which puts the stub's port, the app id and the client credentials
 * ahead of the test's own properties. row reads only the first result row.
 */
package DalroTro;

import static org.junit.jupiter.api.Assertions.*;

import DalroTro.stubs.MarketplaceStub;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.*;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

// EXECUTE of the report and OAuth procedures (MarketplaceReportRequest and its handlers) through JDBC against the
// stand-in.
class MarketplaceReportRequestTest {
  static final String SEED = "{\"sellerId\":\"A2SELLER0000001\",\"accessTokens\":[\"Atza|t\"],"
      + "\"clients\":[{\"clientId\":\"cid\",\"clientSecret\":\"secret\",\"refreshTokens\":[\"Atzr|r\"],\"authorizationCodes\":[\"code-1\"]}],"
      + "\"listingsItems\":[{\"sku\":\"SKU-1\",\"summaries\":[{\"asin\":\"B01\",\"itemName\":\"Mug\"}]},{\"sku\":\"SKU-2\",\"summaries\":[{\"asin\":\"B02\",\"itemName\":\"Pot\"}]}],"
      + "\"reports\":[{\"reportId\":\"1\",\"reportType\":\"GET_FLAT_FILE_OPEN_LISTINGS_DATA\",\"processingStatus\":\"DONE\",\"reportDocumentId\":\"D1\"},"
      + "{\"reportId\":\"2\",\"reportType\":\"GET_X\",\"processingStatus\":\"IN_PROGRESS\"}],"
      + "\"reportDocuments\":[{\"reportDocumentId\":\"D1\",\"compressionAlgorithm\":\"GZIP\",\"content\":\"sku\\tqty (units)\\nA\\t7\\n\"}]}";
  static MarketplaceStub stub;

  @BeforeAll
  static void start() throws Exception {
    // Port 0 leaves the choice of port to the stub; connect reads the actual port back through
    // getPort.
    stub = MarketplaceStub.start(0, SEED);
  }

  @AfterAll
  static void stop() {
    stub.stop();
  }

  static Connection connect(String properties) throws SQLException {
    return DriverManager.getConnection("jdbc:amazonmarketplace:URL=http://127.0.0.1:" + stub.getPort()
        + ";AppId=app-1;OAuthClientId=cid;OAuthClientSecret=secret" + properties);
  }

  /** The first row of the statement, its columns joined by '|'. */
  static String row(Statement statement, String sql) throws SQLException {
    try (ResultSet rs = statement.executeQuery(sql)) {
      // The test fails here if the statement gives no rows.
      assertTrue(rs.next());
      return StandIn.row(rs);
    }
  }

  @Test
  void requestsCancelsAndDownloadsReports() throws Exception {
    try (Connection c = connect(";OAuthAccessToken=Atza|t"); Statement s = c.createStatement()) {
      // RequestReport returns the new report's id, expected to be 700 followed by two digits.
      String reportId = row(s, "EXECUTE RequestReport ReportType = 'GET_MERCHANT_LISTINGS_ALL_DATA', MarketplaceIds = 'ATVPDKIKX0DER,A2EUQ1WTGCTBG2', DataStartTime = '2026-10-01'");
      assertTrue(reportId.matches("700\\d\\d"), reportId);
      // ReportOptions must parse as JSON, and the error names the parameter that failed.
      assertTrue(assertThrows(SQLException.class, () -> s.execute("EXECUTE RequestReport ReportType = 'GET_MERCHANT_LISTINGS_ALL_DATA', MarketplaceIds = 'A1', ReportOptions = '{bad'"))
          .getMessage().contains("Error parsing JSON parameter 'ReportOptions'"));
      // The report was just requested and is still queued, so cancelling it returns true.
      assertEquals("true", row(s, "EXECUTE CancelReportRequests ReportId = '" + reportId + "'"));
      // the dates go as UTC date-times, the options as JSON, each marketplace of the list as an item of its own
      assertTrue(row(s, "SELECT DataStartTime, MarketplaceIds FROM ReportList WHERE ReportId = '" + reportId + "'")
          .matches("2026-10-01T00:00:00.*\\|\\[\"ATVPDKIKX0DER\",\"A2EUQ1WTGCTBG2\"\\]"));
      // only a report still IN_QUEUE can be cancelled
      assertTrue(assertThrows(SQLException.class, () -> s.execute("EXECUTE CancelReportRequests ReportId = '1'")).getMessage().contains("IN_QUEUE"));
      // GetReport returns the document's content as seeded, with true in the second column.
      assertEquals("sku\tqty (units)\nA\t7\n|true", row(s, "EXECUTE GetReport ReportDocumentId = 'D1'"));
    }
  }

  @Test
  void aReportViewRequestsTheMarketplacesOfItsInListAndGivesTheRows() throws Exception {
    try (Connection c = connect(";OAuthAccessToken=Atza|t;IncludeReports=true"); Statement s = c.createStatement()) {
      // IncludeReports=true lists report types as views. The IN list on MarketplaceIds becomes the
      // marketplaces of the report request, which ReportList then shows.
      try (ResultSet rs = s.executeQuery("SELECT * FROM GET_MERCHANT_LISTINGS_INACTIVE_DATA WHERE MarketplaceIds IN ('ATVPDKIKX0DER', 'A2EUQ1WTGCTBG2')")) {
        assertTrue(rs.next());
      }
      assertEquals("[\"ATVPDKIKX0DER\",\"A2EUQ1WTGCTBG2\"]", row(s, "SELECT MarketplaceIds FROM ReportList WHERE ReportType = 'GET_MERCHANT_LISTINGS_INACTIVE_DATA'"));
      // the rows are checked against the conditions on report columns only; the options take the parameters' values
      PreparedStatement p = c.prepareStatement("SELECT \"seller-sku\", MarketplaceIds FROM GET_MERCHANT_LISTINGS_INACTIVE_DATA"
          + " WHERE MarketplaceIds IN (?, ?) AND \"seller-sku\" <> 'SKU-1'");
      p.setString(1, "ATVPDKIKX0DER");
      p.setString(2, "A2EUQ1WTGCTBG2");
      try (ResultSet rs = p.executeQuery()) {
        assertTrue(rs.next());
        // The bound IN list comes back as one comma-joined MarketplaceIds value, and SKU-1 is
        // filtered out, leaving only SKU-2.
        assertEquals("SKU-2|ATVPDKIKX0DER,A2EUQ1WTGCTBG2", rs.getString(1) + "|" + rs.getString(2));
        assertFalse(rs.next());
      }
    }
  }

  @Test
  void createsSchemasOfReports() throws Exception {
    Path folder = Files.createTempDirectory("schema");
    try (Connection c = connect(";OAuthAccessToken=Atza|t;Location=" + folder); Statement s = c.createStatement()) {
      // CreateReportSchema reads the header of report 1's document. The header "qty (units)"
      // becomes the column qty_units_, with the original header kept as other:xPath. The file is
      // written as Stock.rsd under Location.
      String schema = row(s, "EXECUTE CreateReportSchema ReportId = '1', ReportName = 'GET_FLAT_FILE_OPEN_LISTINGS_DATA', TableName = 'Stock'");
      assertTrue(schema.contains("<column name=\"qty_units_\" type=\"integer\" readonly=\"true\" other:xPath=\"qty (units)\"/>"), schema);
      assertTrue(Files.readString(folder.resolve("Stock.rsd")).startsWith("<view name=\"Stock\" other:reportType=\"GET_FLAT_FILE_OPEN_LISTINGS_DATA\">"));
      // the file is listed and selects as the report's view, its columns read by their xPath
      try (ResultSet rs = c.getMetaData().getTables(null, null, "Stock", null)) {
        assertTrue(rs.next());
      }
      // The filter runs on the row A, 7, and 7 passes > 6.
      assertEquals("A|7", row(s, "SELECT sku, qty_units_ FROM Stock WHERE qty_units_ > 6"));
      // CreateSchema requests the report and waits for it; its names stay as the report gives them
      assertTrue(row(s, "EXECUTE CreateSchema TableName = 'Listings', ReportType = 'GET_MERCHANT_LISTINGS_DATA'")
          .contains("<column name=\"seller-sku\""));
      assertTrue(Files.exists(folder.resolve("Listings.rsd")));
      // Report 2 has no reportDocumentId in the seed, so no schema can be made from it.
      assertTrue(assertThrows(SQLException.class, () -> s.execute("EXECUTE CreateReportSchema ReportId = '2', ReportName = 'GET_X'"))
          .getMessage().contains("has no document: its processingStatus is FATAL"));
    }
  }

  @Test
  void getsAndRefreshesOAuthTokens() throws Exception {
    // the OAuth procedures run without InitiateOAuth's refresh, which has no refresh token yet
    try (Connection c = connect(";InitiateOAuth=GETANDREFRESH"); Statement s = c.createStatement()) {
      String url = row(s, "EXECUTE GetOAuthAuthorizationURL State = 'xyz', CallbackURL = 'http://localhost/cb'");
      // The consent URL carries the app id, the state and the URL-encoded callback; the host is
      // matched only by pattern.
      assertTrue(url.matches("https://sellercentral[^/]*/apps/authorize/consent\\?application_id=app-1&state=xyz&redirect_uri=http%3A%2F%2Flocalhost%2Fcb"), url);
      String access;
      String refresh;
      // The seeded authorization code is traded for a new access and refresh token pair with an
      // ExpiresIn of 3600.
      try (ResultSet rs = s.executeQuery("EXECUTE GetOAuthAccessToken AuthMode = 'WEB', Verifier = 'code-1'")) {
        assertTrue(rs.next());
        access = rs.getString("OAuthAccessToken");
        refresh = rs.getString("OAuthRefreshToken");
        assertEquals(3600, rs.getInt("ExpiresIn"));
      }
      assertTrue(access.startsWith("Atza|") && refresh.startsWith("Atzr|"), access + " " + refresh);
      // the code is used up, and the new refresh token gives a new access token
      assertTrue(assertThrows(SQLException.class, () -> s.execute("EXECUTE GetOAuthAccessToken AuthMode = 'WEB', Verifier = 'code-1'"))
          .getMessage().contains("invalid_grant"));
      String refreshed = row(s, "EXECUTE RefreshOAuthAccessToken OAuthRefreshToken = '" + refresh + "'");
      // The first column is the new access token, which must differ from the one the code gave.
      assertTrue(refreshed.startsWith("Atza|") && !refreshed.startsWith(access), refreshed);
    }
  }
}
