/*
 * Runs action procedures through JDBC EXECUTE and EXEC statements against a MarketplaceStub
 * started once for the class. Each test connects with the stub's port and the seeded access token
 * and reads results by column name. The seed fixes fulfillment orders, shipments, carriers and
 * rates. The stub's state is shared, so a cancel or status change made by one statement is seen by
 * later ones, which the cancel checks rely on.
 */
package DalroTro;

import static org.junit.jupiter.api.Assertions.*;

import DalroTro.stubs.MarketplaceStub;
import java.sql.*;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

// EXECUTE of the action procedures (ApiRequestProcessor) through JDBC against the stand-in, and the rules of the
// EXECUTE dispatch (CallStatement).
class ApiRequestProcessorTest {
  /**
   * FO-1 is complete and has item I-1, FO-2 is processing and can be cancelled, and FO-3 has no
   * items list. SVC-LIGHT carries at most 16, and FEDEX is listed as unavailable.
   */
  static final String SEED = "{\"sellerId\":\"A2SELLER0000001\",\"accessTokens\":[\"Atza|t\"],\"fulfillmentOrders\":["
      + "{\"sellerFulfillmentOrderId\":\"FO-1\",\"fulfillmentOrderStatus\":\"Complete\",\"items\":[{\"sellerFulfillmentOrderItemId\":\"I-1\"}]},"
      + "{\"sellerFulfillmentOrderId\":\"FO-2\",\"fulfillmentOrderStatus\":\"Processing\",\"items\":[]},"
      + "{\"sellerFulfillmentOrderId\":\"FO-3\",\"fulfillmentOrderStatus\":\"Processing\"}],"
      + "\"orders\":[{\"AmazonOrderId\":\"O-1\"}],\"unavailableCarriers\":[\"FEDEX\"],\"shippingServices\":["
      + "{\"ShippingServiceId\":\"SVC-LIGHT\",\"CarrierName\":\"USPS\",\"MaxWeight\":16},{\"ShippingServiceId\":\"SVC-HEAVY\",\"CarrierName\":\"UPS\"},"
      + "{\"ShippingServiceId\":\"SVC-X\",\"CarrierName\":\"FEDEX\"}],"
      + "\"fbmShipments\":[{\"ShipmentId\":\"S-1\",\"Status\":\"Purchased\"}],\"vendorTransactions\":[{\"transactionId\":\"T-1\",\"status\":\"Failure\",\"errors\":[]}],"
      + "\"fbaInboundShipments\":[{\"ShipmentId\":\"FBA1\"}],\"additionalInputs\":[{\"rateId\":\"R-1\",\"requestToken\":\"RT\",\"shippingBusinessId\":\"AmazonShipping_US\",\"schema\":{\"type\":\"object\"}}]}";
  static MarketplaceStub stub;

  @BeforeAll
  static void start() throws Exception {
    stub = MarketplaceStub.start(0, SEED);
  }

  @AfterAll
  static void stop() {
    stub.stop();
  }

  static Connection connect() throws SQLException {
    return DriverManager.getConnection("jdbc:amazonmarketplace:URL=http://127.0.0.1:" + stub.getPort() + ";OAuthAccessToken=Atza|t");
  }

  /**
   * Asks for a return of one item of FO-1 and joins the authorization id, invalid-reason code and
   * success flag with "|", asserting exactly one row; a known item gives "RA-FO-1-1|null|true".
   */
  static String returnOf(Statement statement, String itemId) throws SQLException {
    try (ResultSet rs = statement.executeQuery("EXECUTE CreateFulfillmentReturn SellerFulfillmentOrderId = 'FO-1', Items = "
        + "'[{\"sellerReturnItemId\":\"R1\",\"sellerFulfillmentOrderItemId\":\"" + itemId + "\",\"amazonShipmentId\":\"S1\",\"returnReasonCode\":\"DAMAGED\"}]'")) {
      assertTrue(rs.next());
      String row = rs.getString("ReturnAuthorizationId") + "|" + rs.getString("InvalidItemReasonCode") + "|" + rs.getBoolean("Success");
      assertFalse(rs.next());
      return row;
    }
  }

  @Test
  void returnsAndCancelsFulfillmentOrders() throws Exception {
    try (Connection c = connect(); Statement s = c.createStatement()) {
      assertEquals("RA-FO-1-1|null|true", returnOf(s, "I-1"));
      // EXEC and an @-prefixed input name are accepted like EXECUTE and a bare name; execute
      // returns true because a result set follows.
      assertTrue(s.execute("EXEC CancelFulfillmentOrder @SellerFulfillmentOrderId = 'FO-2'"));
      assertTrue(s.getResultSet().next());
      assertTrue(s.getResultSet().getBoolean("Success"));
      // the order is cancelled now: the service refuses a second cancel
      SQLException again = assertThrows(SQLException.class, () -> s.execute("EXECUTE CancelFulfillmentOrder SellerFulfillmentOrderId = 'FO-2'"));
      assertTrue(again.getMessage().contains("cannot be cancelled"), again.getMessage());
    }
  }

  @Test
  void aReturnWithAnInvalidItemIsUnsuccessful() throws Exception {
    try (Connection c = connect(); Statement s = c.createStatement()) {
      // An item id that is not in the order gives no authorization, the code InvalidValues and
      // Success false.
      assertEquals("null|InvalidValues|false", returnOf(s, "I-9"));
    }
  }

  @Test
  void listsEachUnavailableShippingServiceAsARow() throws Exception {
    // The 40 oz weight exceeds SVC-LIGHT's limit of 16, so it is rejected, while SVC-HEAVY has no
    // limit and stays out of the list. The FEDEX carrier appears as a row of its own with no
    // service id.
    try (Connection c = connect(); Statement s = c.createStatement(); ResultSet rs = s.executeQuery(
        "EXECUTE ListUnavailableFBMShipmentServices ShipmentRequestDetails = '{\"AmazonOrderId\":\"O-1\",\"Weight\":{\"Value\":40,\"Unit\":\"oz\"}}'")) {
      List<String> rows = new ArrayList<>();
      while (rs.next()) rows.add(rs.getString("ShippingServiceId") + "|" + rs.getString("CarrierName") + "|" + rs.getString("UnavailableStatus"));
      // the available services are left out, and each status loses its "List" suffix
      assertEquals(List.of("SVC-LIGHT|USPS|RejectedShippingService", "null|FEDEX|TemporarilyUnavailableCarrier"), rows);
    }
  }

  @Test
  void actionProceduresReachTheirCallsWithTheirInputsInPathAndQuery() throws Exception {
    try (Connection c = connect(); Statement s = c.createStatement()) {
      // Setting FO-3 to Complete first makes the cancel that follows fail with the new status in
      // its message, so the two statements must stay in this order.
      assertEquals("true", StandIn.one(s, "EXECUTE SubmitFulfillmentOrderStatus SellerFulfillmentOrderId = 'FO-3', Status = 'Complete'"));
      assertTrue(assertThrows(SQLException.class, () -> s.execute("EXECUTE CancelFulfillmentOrder SellerFulfillmentOrderId = 'FO-3'")).getMessage().contains("status Complete"));
      // Cancelling the purchased shipment S-1 returns its new status.
      assertEquals("RefundPending", StandIn.one(s, "EXECUTE CancelShipment ShipmentId = 'S-1'"));
      assertEquals("Failure", StandIn.one(s, "EXECUTE CheckVendorTransactionStatus TransactionId = 'T-1'"));
      // the optional NumberOfPallets goes into the query string
      assertEquals("http://127.0.0.1:" + stub.getPort() + "/labels/FBA1-PALLET-PackageLabel_Letter_6.pdf",
          StandIn.one(s, "EXECUTE GetInboundShipmentLabel ShipmentId = 'FBA1', PageType = 'PackageLabel_Letter_6', LabelType = 'PALLET', NumberOfPallets = 2"));
      // the rate is found in the shipping business that the header names
      assertEquals("{\"type\":\"object\"}", StandIn.one(s, "EXECUTE GetAdditionalInputsSchema RequestToken = 'RT', RateId = 'R-1', ShippingBusinessId = 'AmazonShipping_US'"));
    }
  }

  @Test
  void executeChecksTheProcedureAndItsInputs() throws Exception {
    try (Connection c = connect(); Statement s = c.createStatement()) {
      // Each check breaks a different rule: an unknown procedure, an unknown input name, a missing
      // required input, and for FO-404 an order the service cannot find.
      assertTrue(assertThrows(SQLException.class, () -> s.execute("EXECUTE NoSuchProcedure A = 1")).getMessage().contains("does not exist"));
      assertTrue(assertThrows(SQLException.class, () -> s.execute("EXECUTE CancelFulfillmentOrder OrderId = 'FO-2'"))
          .getMessage().contains("has no input 'OrderId'"));
      assertTrue(assertThrows(SQLException.class, () -> s.execute("EXECUTE CancelFulfillmentOrder"))
          .getMessage().contains("needs a value for 'SellerFulfillmentOrderId'"));
      try (PreparedStatement p = c.prepareStatement("EXECUTE CancelFulfillmentOrder SellerFulfillmentOrderId = ?")) {
        p.setString(1, "FO-404");
        assertTrue(assertThrows(SQLException.class, p::executeQuery).getMessage().contains("could not be found"));
      }
    }
  }
}
