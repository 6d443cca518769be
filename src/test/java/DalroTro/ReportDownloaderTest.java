/*
 * One MarketplaceStub serves the whole class: it is started before all tests and stopped after
 * them. Tests that need other report documents start their own server from a changed seed and stop
 * it in a finally block. Queries go through RestrictionFilterTest.query, which also collects the
 * decoded request paths, so tests can assert which report calls were made. IncludeReports=true is
 * what makes the report views appear. The cases cover column typing under RowScan and None, empty
 * cells as null, reading CSV, JSON and XML documents and refusing PDF, and requesting and polling
 * a report until it is done or fatal.
 */
package DalroTro;

import static org.junit.jupiter.api.Assertions.*;

import DalroTro.stubs.MarketplaceStub;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

// Reports as views through JDBC against the stand-in: a report type's view finds a done report or requests one,
// downloads and gunzips its document and parses it into rows.
class ReportDownloaderTest {
  /**
   * Set in start and stopped in stop, so no single test may stop it.
   */
  static MarketplaceStub stub;

  @BeforeAll
  static void start() throws Exception {
    stub = StandIn.start();
  }

  @AfterAll
  static void stop() {
    stub.stop();
  }

  static List<String> query(String sql, String properties, List<String> sent) throws Exception {
    // Every report test needs IncludeReports=true and the token, and the caller's properties are
    // appended after them.
    return RestrictionFilterTest.query(stub, sql, ";OAuthAccessToken=Atza|local-access-token;IncludeReports=true" + properties, sent);
  }

  @Test
  void tsvReportViewFindsTheDoneReportAndReadsItsGzippedDocument() throws Exception {
    List<String> sent = new ArrayList<>();
    assertEquals(List.of("SKU-BLUE-MUG|25.99", "SKU-TEAPOT|25.99"),
        query("SELECT \"seller-sku\", price FROM GET_MERCHANT_LISTINGS_ALL_DATA WHERE price > 20 ORDER BY \"seller-sku\"", "", sent));
    // The lookup asks the reports list for this type in DONE state.
    assertTrue(sent.stream().anyMatch(s -> s.contains("reportTypes=GET_MERCHANT_LISTINGS_ALL_DATA") && s.contains("processingStatuses=DONE")), sent.toString());
    // It then fetches the found report's document by its id.
    assertTrue(sent.stream().anyMatch(s -> s.startsWith("/documents/amzn1.spdoc.1.4.na.1")), sent.toString());
  }

  /** The seed with done reports of CSV, JSON, XML and PDF types added. */
  static String formatsSeed() throws Exception {
    // Adds entries at the front of the seed's reports and reportDocuments arrays by replacing each
    // array's opening text. Every added entry ends in a comma, so the seed's own entries still
    // follow as valid JSON. In the CSV content, 1,234.50 is quoted so that its comma stays inside
    // one cell.
    return StandIn.seed().replace("\"reports\": [", """
        "reports": [
          {"reportId": "61001", "reportType": "GET_VAT_TRANSACTION_DATA", "processingStatus": "DONE", "reportDocumentId": "doc-csv"},
          {"reportId": "61002", "reportType": "GET_SALES_AND_TRAFFIC_REPORT", "processingStatus": "DONE", "reportDocumentId": "doc-json"},
          {"reportId": "61003", "reportType": "GET_XML_ALL_ORDERS_DATA_BY_LAST_UPDATE_GENERAL", "processingStatus": "DONE", "reportDocumentId": "doc-xml"},
          {"reportId": "61004", "reportType": "GET_EASYSHIP_DOCUMENTS", "processingStatus": "DONE", "reportDocumentId": "doc-pdf"},
          {"reportId": "61005", "reportType": "GET_MERCHANT_LISTINGS_INACTIVE_DATA", "processingStatus": "DONE", "reportDocumentId": "doc-empty"},""")
        .replace("\"reportDocuments\": [", """
        "reportDocuments": [
          {"reportDocumentId": "doc-csv", "compressionAlgorithm": "GZIP",
           "content": "Marketplace ID,Transaction Type,Total\\nATVPDKIKX0DER,SHIPMENT,\\"1,234.50\\"\\nATVPDKIKX0DER,RETURN,-5\\n"},
          {"reportDocumentId": "doc-json", "content": "{\\"salesAndTrafficByAsin\\": [{\\"sku\\": \\"SKU-A\\", \\"salesByAsin\\": {\\"unitsOrdered\\": 3}}, {\\"sku\\": \\"SKU-B\\", \\"salesByAsin\\": {\\"unitsOrdered\\": 12}}, {\\"sku\\": \\"SKU-C\\", \\"salesByAsin\\": {\\"unitsOrdered\\": null}}]}"},
          {"reportDocumentId": "doc-xml", "content": "<AmazonEnvelope><Header><DocumentVersion>1.00</DocumentVersion></Header><MessageType>AllOrdersReport</MessageType><Message><OrderId>1</OrderId><Item><SKU>SKU-A</SKU></Item></Message><Message><OrderId>2</OrderId><Item><SKU>SKU-B</SKU></Item><Item><SKU>SKU-B2</SKU></Item></Message></AmazonEnvelope>"},
          {"reportDocumentId": "doc-pdf", "content": "%PDF"},
          {"reportDocumentId": "doc-empty", "content": "sku\\tprice\\topen-date\\nSKU-A\\t\\t\\nSKU-B\\t5.50\\t2026-01-02 10:00:00\\n"},""");
  }

  /** The rows of the SELECT on a stand-in with formatsSeed's reports. */
  static List<String> formatsQuery(String sql, String properties) throws Exception {
    // Each call gets its own server built from formatsSeed, reached through getPort, and stopped
    // in finally even when the query throws.
    MarketplaceStub formats = MarketplaceStub.start(0, formatsSeed());
    try {
      // Passing null for sent means the requests are not collected.
      return RestrictionFilterTest.query(formats, sql, ";OAuthAccessToken=Atza|local-access-token;IncludeReports=true" + properties, null);
    } finally {
      formats.stop();
    }
  }

  @Test
  void emptyCellsOfTypedColumnsAreNull() throws Exception {
    // With RowScan, price and open-date get types from the rows. SKU-A's empty cells then read as
    // null, so IS NULL finds it while SKU-B, with values in those cells, is left out.
    assertEquals(List.of("SKU-A|null|null"), formatsQuery("SELECT sku, price, \"open-date\" FROM GET_MERCHANT_LISTINGS_INACTIVE_DATA"
        + " WHERE price IS NULL", ";TypeDetectionScheme=RowScan"));
    // a report of no rows leaves the view's columns to the next download
    MarketplaceStub empty = MarketplaceStub.start(0, StandIn.seed().replace("quantity\\nSKU-RED-MUG\\tB000000001\\t19.99\\t12\\n", "quantity\\n"));
    try (java.sql.Connection c = java.sql.DriverManager.getConnection("jdbc:amazonmarketplace:URL=http://127.0.0.1:" + empty.getPort()
        + ";SellerId=A2SELLER0000001;OAuthAccessToken=Atza|local-access-token;IncludeReports=true")) {
      assertEquals(List.of(), StandIn.rows(c, "SELECT * FROM GET_FLAT_FILE_OPEN_LISTINGS_DATA"));
      // "seller-sku" still resolves here, though the first query had no rows to take columns from,
      // and three rows come back.
      assertEquals(3, StandIn.rows(c, "SELECT \"seller-sku\" FROM GET_FLAT_FILE_OPEN_LISTINGS_DATA WHERE DataStartTime = '2026-01-01T00:00:00Z'").size());
    } finally {
      empty.stop();
    }
  }

  @Test
  void aValueMissingInARowSaysNothingOfItsColumnsType() throws Exception {
    // The ordering is numeric: as text, 3 would sort above 12 under DESC. SKU-C's null comes last
    // and does not stop the column from being typed.
    assertEquals(List.of("SKU-B|12", "SKU-A|3", "SKU-C|null"), formatsQuery("SELECT sku, \"salesByAsin.unitsOrdered\" FROM GET_SALES_AND_TRAFFIC_REPORT"
        + " ORDER BY \"salesByAsin.unitsOrdered\" DESC", ";TypeDetectionScheme=RowScan"));
  }

  @Test
  void xmlElementsRepeatedInARowAreAllKeptThoughTheFirstRowLacksThem() throws Exception {
    // Item[1].SKU names the second Item of a message. Order 1 has one Item and gives null for it;
    // order 2 gives SKU-B2.
    assertEquals(List.of("1|SKU-A|null", "2|SKU-B|SKU-B2"),
        formatsQuery("SELECT OrderId, \"Item.SKU\", \"Item[1].SKU\" FROM GET_XML_ALL_ORDERS_DATA_BY_LAST_UPDATE_GENERAL", ""));
  }

  @Test
  void csvJsonAndXmlDocumentsBecomeRowsAndOtherFormatsAreRefused() throws Exception {
    MarketplaceStub formats = MarketplaceStub.start(0, formatsSeed());
    try {
      String properties = ";OAuthAccessToken=Atza|local-access-token;IncludeReports=true";
      // The quoted Total keeps its comma, so 1,234.50 is one value.
      assertEquals(List.of("SHIPMENT|1,234.50", "RETURN|-5"),
          RestrictionFilterTest.query(formats, "SELECT \"Transaction Type\", Total FROM GET_VAT_TRANSACTION_DATA", properties, null));
      // The dotted name reaches the nested JSON field. Of 3, 12 and null, only 12 passes > 5.
      assertEquals(List.of("SKU-B|12"), RestrictionFilterTest.query(formats,
          "SELECT sku, \"salesByAsin.unitsOrdered\" FROM GET_SALES_AND_TRAFFIC_REPORT WHERE \"salesByAsin.unitsOrdered\" > 5", properties, null));
      // Without an index, Item.SKU gives the first Item of each message, so order 2 shows SKU-B
      // and not SKU-B2.
      assertEquals(List.of("1|SKU-A", "2|SKU-B"), RestrictionFilterTest.query(formats,
          "SELECT OrderId, \"Item.SKU\" FROM GET_XML_ALL_ORDERS_DATA_BY_LAST_UPDATE_GENERAL", properties, null));
      SQLException pdf = assertThrows(SQLException.class, () -> RestrictionFilterTest.query(formats, "SELECT * FROM GET_EASYSHIP_DOCUMENTS", properties, null));
      // The refusal names the report type and its PDF format in the SQLException message.
      assertTrue(pdf.getMessage().contains("'GET_EASYSHIP_DOCUMENTS' Report Type with PDF format is not supported!"), pdf.getMessage());
    } finally {
      formats.stop();
    }
  }

  @Test
  void aTypeWithoutADoneReportIsRequestedAndPolledUntilDoneOrFails() throws Exception {
    List<String> sent = new ArrayList<>();
    // The seed has no done report of this type, so the SELECT leads to a report request and then
    // to reads of its status.
    assertEquals(List.of("SKU-BLUE-MUG", "SKU-RED-MUG", "SKU-TEAPOT"),
        query("SELECT \"seller-sku\" FROM GET_MERCHANT_LISTINGS_DATA ORDER BY \"seller-sku\"", "", sent));
    assertTrue(sent.contains("/reports/2021-06-30/reports"), sent.toString());
    // At least two requests on a report's own id show that its status was read more than once.
    assertTrue(sent.stream().filter(s -> s.matches("/reports/2021-06-30/reports/\\d+.*")).count() >= 2, sent.toString());
    // a first SELECT with dates takes the view's columns from its own report: one report is requested
    sent.clear();
    // Both the date and the asin condition narrow this SELECT to the red mug alone.
    assertEquals(List.of("SKU-RED-MUG"), query("SELECT \"seller-sku\" FROM GET_MERCHANT_LISTINGS_DATA WHERE DataStartTime = '2026-10-01T00:00:00Z' AND asin = 'B000000001'", "", sent));
    assertEquals(1, sent.stream().filter(s -> s.equals("/reports/2021-06-30/reports")).count(), sent.toString());
    // This type's report ends FATAL, and the SELECT fails with that status in its message.
    SQLException fatal = assertThrows(SQLException.class, () -> query("SELECT * FROM GET_AFN_INVENTORY_DATA", "", null));
    assertTrue(fatal.getMessage().contains("The report processingStatus is FATAL."), fatal.getMessage());
    // a report Amazon makes by itself is never requested: without one the view has no rows
    sent.clear();
    assertEquals(List.of(), query("SELECT * FROM GET_V2_SETTLEMENT_REPORT_DATA_FLAT_FILE", "", sent));
    assertFalse(sent.contains("/reports/2021-06-30/reports"), sent.toString());
  }

  @Test
  void reportViewsAreListedOnlyWithIncludeReportsAndNarrowedByReportTypes() throws Exception {
    String url = "jdbc:amazonmarketplace:URL=http://127.0.0.1:" + stub.getPort() + ";OAuthAccessToken=Atza|local-access-token";
    // Without IncludeReports, no GET_ view is listed.
    assertEquals(List.of(), reportViews(url));
    // ReportTypes narrows the views to the listed types, and the space after the comma is
    // tolerated. reportViews sorts the names, so the order of the list does not matter.
    assertEquals(List.of("GET_MERCHANT_LISTINGS_ALL_DATA", "GET_VAT_TRANSACTION_DATA"),
        reportViews(url + ";IncludeReports=true;ReportTypes=GET_VAT_TRANSACTION_DATA, GET_MERCHANT_LISTINGS_ALL_DATA"));
    assertEquals(List.of("CSV|false"), query("SELECT ReportFormat, IsAutoGenerated FROM ReportTypes WHERE ReportTypeValue = 'GET_VAT_TRANSACTION_DATA'", "", null));
  }

  static List<String> reportViews(String url) throws Exception {
    List<String> views = new ArrayList<>();
    // "%" lists every table, and only names starting with GET_ are kept as report views.
    try (java.sql.Connection c = java.sql.DriverManager.getConnection(url); java.sql.ResultSet rs = c.getMetaData().getTables(null, null, "%", null)) {
      while (rs.next()) if (rs.getString("TABLE_NAME").startsWith("GET_")) views.add(rs.getString("TABLE_NAME"));
    }
    // Sorting makes the comparison independent of the order the metadata returns.
    views.sort(null);
    return views;
  }

  @Test
  void rowScanTypesTheReportColumnsUnlessTheSchemeIsNone() throws Exception {
    String url = "jdbc:amazonmarketplace:URL=http://127.0.0.1:" + stub.getPort() + ";OAuthAccessToken=Atza|local-access-token;IncludeReports=true";
    // an inch mark inside a value is text: a quote opens a quoted value only at a value's start
    String rows = " Red 12\" mug|SKU-RED-MUG|19.99|12 Blue mug|SKU-BLUE-MUG|25.99|4 Teapot|SKU-TEAPOT|25.99|30";
    // RowScan types price as DOUBLE and quantity as INTEGER, while the text columns stay VARCHAR.
    assertEquals("VARCHAR|VARCHAR|DOUBLE|INTEGER" + rows, columnTypes(url + ";TypeDetectionScheme=RowScan"));
    // rows past the scan depth keep their values
    assertEquals("VARCHAR|VARCHAR|DOUBLE|INTEGER" + rows, columnTypes(url + ";TypeDetectionScheme=RowScan;RowScanDepth=1"));
    // With None, every column stays VARCHAR, and the values read the same as under RowScan.
    assertEquals("VARCHAR|VARCHAR|VARCHAR|VARCHAR" + rows, columnTypes(url + ";TypeDetectionScheme=None"));
  }

  /** The column types of the report view and its rows. */
  static String columnTypes(String url) throws Exception {
    try (java.sql.Connection c = java.sql.DriverManager.getConnection(url);
        java.sql.ResultSet rs = c.createStatement().executeQuery("SELECT \"item-name\", \"seller-sku\", price, quantity FROM GET_MERCHANT_LISTINGS_ALL_DATA")) {
      StringBuilder types = new StringBuilder();
      for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) types.append(i > 1 ? "|" : "").append(rs.getMetaData().getColumnTypeName(i));
      while (rs.next()) types.append(' ').append(StandIn.row(rs));
      return types.toString();
    }
  }
}
