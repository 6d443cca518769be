/*
 * Drives the driver's connect-time access probe over JDBC against a local MarketplaceStub HTTP
 * server, and learns which endpoints were called by reading the request lines the driver writes to
 * its log file. A token the server knows passes on the orders request alone. An unknown token
 * fails the connection, after a Brand Analytics reports request has also been sent.
 */
package DalroTro;

import static org.junit.jupiter.api.Assertions.*;

import DalroTro.stubs.MarketplaceStub;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.*;
import org.junit.jupiter.api.Test;

// ConnectOnOpen runs BrandAnalyticsRequest, the access probe, against the stand-in: the orders probe, and on a 403 the
// Brand Analytics report query.
class BrandAnalyticsRequestTest {
  @Test
  void connectOnOpenProbesOrdersThenTheBrandAnalyticsReportsOnA403() throws Exception {
    // The server is configured by JSON: one accepted access token, no orders and no reports.
    MarketplaceStub stub = MarketplaceStub.start(0, "{\"accessTokens\":[\"Atza|probe\"],\"orders\":[],\"reports\":[]}");
    Path log = Files.createTempFile("probe", ".log");
    // Verbosity=2 with LogFile makes the driver write the request URLs to the log file, which is
    // what the assertions search.
    String url = "jdbc:amazonmarketplace:URL=http://127.0.0.1:" + stub.getPort() + ";ConnectOnOpen=true;Verbosity=2;LogFile=" + log;
    try {
      try (Connection c = DriverManager.getConnection(url + ";OAuthAccessToken=Atza|probe")) {
        assertFalse(c.isClosed());
      }
      String sent = String.join("\n", Files.readAllLines(log));
      assertTrue(sent.contains("/orders/v0/orders?MarketplaceIds=ATVPDKIKX0DER&MaxResultsPerPage=1&CreatedAfter="), sent);
      assertFalse(sent.contains("GET_BRAND_ANALYTICS"), sent);
      // With the unknown token the orders request is refused, and the driver tries the reports
      // query before raising the error.
      SQLException e = assertThrows(SQLException.class, () -> DriverManager.getConnection(url + ";OAuthAccessToken=Atza|unknown"));
      assertTrue(e.getMessage().contains("Access to requested resource is denied"), e.getMessage());
      // The log is read again after the failing connection, which has added the reports request.
      assertTrue(String.join("\n", Files.readAllLines(log)).contains("/reports/2021-06-30/reports?reportTypes=GET_BRAND_ANALYTICS_ALTERNATE_PURCHASE_REPORT&pageSize=1&createdSince="));
    } finally {
      // Stopping the server and deleting the log run even when an assertion fails, so neither is
      // left behind.
      stub.stop();
      Files.delete(log);
    }
  }
}
