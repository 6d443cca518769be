/*
 * Tests AmazonMarketplaceDriver through DriverManager: which URL prefixes it accepts, the
 * DriverPropertyInfo it reports to tools, and how properties from the URL, a Properties object and
 * a named configuration in a system property end up in the connection's settings. It also checks
 * that a log file receives messages at the chosen verbosity. settingsOf reads the settings back
 * and needs the connection to be an AmazonMarketplaceConnection. The logging test runs queries
 * against the local MarketplaceStub that StandIn starts.
 */
package DalroTro;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Properties;
import DalroTro.stubs.MarketplaceStub;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AmazonMarketplaceDriverTest {
  /**
   * The properties of a connection that passes validation: a marketplace, a seller id and an
   * access token.
   */
  static final String CONN = "Marketplace=United States;SellerId=A1;OAuthAccessToken=t";

  static ConnectionSettings settingsOf(Connection c) {
    return ((AmazonMarketplaceConnection) c).getSettings();
  }

  @Test
  void registrationAndUrlForms() throws SQLException {
    // Prefixes match without case, and the cdata: and dalrotro: forms are accepted as well as the
    // plain jdbc:amazonmarketplace: one.
    Driver d = DriverManager.getDriver("jdbc:amazonmarketplace:" + CONN);
    assertInstanceOf(AmazonMarketplaceDriver.class, d);
    assertTrue(d.acceptsURL("JDBC:CData:AmazonMarketplace:x"));
    assertTrue(d.acceptsURL("dalrotro:jdbc:amazonmarketplace:x"));
    assertFalse(d.acceptsURL("jdbc:h2:mem:x"));
    assertFalse(d.acceptsURL(""));
    // A driver returns null for a URL it does not accept, as JDBC requires, so DriverManager finds
    // no driver for jdbc:nothing: and throws.
    assertNull(d.connect("jdbc:other:x", new Properties()));
    assertThrows(SQLException.class, () -> DriverManager.getConnection("jdbc:nothing:" + CONN));
    // With cdata.jdbc.useCDataPrefixOnly set, only the cdata form is accepted; the finally clears
    // it so later tests see the default.
    System.setProperty("cdata.jdbc.useCDataPrefixOnly", "true");
    try {
      assertFalse(d.acceptsURL("jdbc:amazonmarketplace:x"));
      assertTrue(d.acceptsURL("jdbc:cdata:amazonmarketplace:x"));
    } finally {
      System.clearProperty("cdata.jdbc.useCDataPrefixOnly");
    }
  }

  /**
   * Names in the supplied Properties match even with spaces ("Market Place" sets Marketplace), URL
   * values show as current values, and Schema is required, has two choices and defaults to
   * SellerCentral.
   */
  @Test
  void propertyInfoForTools() throws SQLException {
    Driver d = new AmazonMarketplaceDriver();
    Properties p = new Properties();
    p.setProperty("Market Place", "Germany");
    DriverPropertyInfo[] info = d.getPropertyInfo("jdbc:amazonmarketplace:Timeout=30", p);
    DriverPropertyInfo schema = find(info, "Schema");
    assertEquals("SellerCentral", schema.value);
    assertTrue(schema.required);
    assertEquals(Arrays.asList("SellerCentral", "VendorCentral"), Arrays.asList(schema.choices));
    assertEquals("Germany", find(info, "Marketplace").value);
    assertEquals("30", find(info, "Timeout").value);
    assertNull(find(info, "OAuthAccessToken").choices);
    assertFalse(find(info, "OAuthAccessToken").required);
    // An alias URL is answered from the property table.
    DriverPropertyInfo[] aliased = d.getPropertyInfo("dalrotro:jdbc:amazonmarketplace:", new Properties());
    assertEquals("False", find(aliased, "AutoCache").value);
    assertNotNull(find(aliased, "URL"));
  }

  /**
   * orElseThrow fails the test when no entry has exactly this name.
   */
  static DriverPropertyInfo find(DriverPropertyInfo[] info, String name) {
    return Arrays.stream(info).filter(i -> i.name.equals(name)).findFirst().orElseThrow();
  }

  /**
   * Settings are looked up without case. An unknown property fails validation with its lower-cased
   * name in the message, while the novalidation: prefix accepts it and keeps it in the settings.
   */
  @Test
  void connectWithValidation() throws SQLException {
    try (Connection c = DriverManager.getConnection("jdbc:amazonmarketplace:" + CONN)) {
      ConnectionSettings s = settingsOf(c);
      assertEquals("United States", s.get("marketplace"));
      assertEquals("A1", s.get("SellerId"));
      assertEquals("t", s.get("OAuthAccessToken"));
    }
    SQLException e = assertThrows(SQLException.class, () -> DriverManager.getConnection("jdbc:amazonmarketplace:" + CONN + ";Bogus=1"));
    assertTrue(e.getMessage().contains("bogus"), e.getMessage());
    Properties p = new Properties();
    p.setProperty("Seller_Id", "B2");
    try (Connection c = DriverManager.getConnection("jdbc:amazonmarketplace:novalidation:" + CONN + ";Bogus=1", p)) {
      assertEquals("1", settingsOf(c).get("bogus"));
    }
  }

  /**
   * "Seller Id" in the supplied Properties fills sellerid, and the URL's Marketplace is kept next
   * to them.
   */
  @Test
  void suppliedPropertiesAndConfigNames() throws SQLException {
    Properties p = new Properties();
    p.setProperty("Seller Id", "B2");
    p.setProperty("OAuthAccessToken", "t2");
    try (Connection c = DriverManager.getConnection("jdbc:amazonmarketplace:Marketplace=Japan", p)) {
      assertEquals("B2", settingsOf(c).get("sellerid"));
      assertEquals("t2", settingsOf(c).get("OAuthAccessToken"));
      assertEquals("Japan", settingsOf(c).get("marketplace"));
    }
    // A config:shop URL reads its properties from amazonmarketplace.config.shop; that SellerId S9
    // wins over B2 in the supplied Properties, and the settings gain driverconfigonly=true.
    System.setProperty("amazonmarketplace.config.shop", "Marketplace=Spain;SellerId=S9");
    try (Connection c = DriverManager.getConnection("jdbc:cdata:amazonmarketplace:config:shop", p)) {
      assertEquals("Spain", settingsOf(c).get("marketplace"));
      assertEquals("S9", settingsOf(c).get("sellerid"));
      assertEquals("true", settingsOf(c).get("driverconfigonly"));
    } finally {
      System.clearProperty("amazonmarketplace.config.shop");
    }
    // An unclosed quote in a value makes the URL unreadable, so connecting throws.
    assertThrows(SQLException.class, () -> DriverManager.getConnection("jdbc:amazonmarketplace:Marketplace='Spain"));
  }

  /**
   * Verbosity=2 writes level 2 messages but not level 3; the query runs against the stub so its
   * request to a local port is logged.
   */
  @Test
  void logFileAtVerbosity(@TempDir Path dir) throws Exception {
    Path log = dir.resolve("driver.log");
    MarketplaceStub stub = StandIn.start();
    int rows;
    try (Connection c = StandIn.connect(stub.getPort(), ";LogFile=" + log + ";Verbosity=2")) {
      Logger logger = ((AmazonMarketplaceConnection) c).getLogger();
      logger.log(2, "TEST", "value {0}", "shown");
      logger.log(3, "TEST", "hidden");
      rows = StandIn.rows(c, "SELECT AmazonOrderId FROM Orders").size();
      // The misspelt query leaves a "Query failed" line with the syntax error in the log.
      assertThrows(SQLException.class, () -> c.createStatement().executeQuery("SELEC 1"));
    } finally {
      stub.stop();
    }
    String text = Files.readString(log);
    assertTrue(text.contains("value shown"));
    assertFalse(text.contains("hidden"));
    // Each statement at level 1 with its rows or its error; each request with the address called.
    assertTrue(text.contains("\t1\tQUERY\tQuery: \"SELECT AmazonOrderId FROM Orders\". " + rows + " row(s)."), text);
    assertTrue(text.contains("\t1\tQUERY\tQuery failed: \"SELEC 1\". Syntax error at line 1"), text);
    assertTrue(text.contains("Sending GET http://127.0.0.1:" + stub.getPort() + "/orders/v0/orders?"), text);
    // Without LogFile the logger reports even level 1 as disabled.
    try (Connection c = DriverManager.getConnection("jdbc:amazonmarketplace:" + CONN)) {
      assertFalse(((AmazonMarketplaceConnection) c).getLogger().isEnabled(1));
    }
  }
}
