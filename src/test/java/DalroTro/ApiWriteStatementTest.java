/*
 * Checks INSERT, UPDATE and DELETE on API tables through JDBC, reading each write back with
 * SELECT. Each test gets its own MarketplaceStub and connection, started before it and closed
 * after, so writes never leak between tests. Extra connections add properties such as a schema,
 * restricted data, grantless credentials or read-only mode. The tests pin row counts, the JSON
 * stored for attributes, the batch rules on key filters and the refusal messages.
 */
package DalroTro;

import static org.junit.jupiter.api.Assertions.*;

import DalroTro.stubs.MarketplaceStub;
import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// INSERT, UPDATE and DELETE on the API's tables through JDBC against the stand-in, and the batch rules.
class ApiWriteStatementTest {
  /**
   * Both are recreated for every test.
   */
  MarketplaceStub stub;
  Connection connection;

  @BeforeEach
  void start() throws Exception {
    // one page holds every row, so that a new row is read back on the first page
    stub = MarketplaceStub.start(0, StandIn.seed().replace("\"pageSize\": 2", "\"pageSize\": 100"));
    connection = connect("");
  }

  @AfterEach
  void stop() throws Exception {
    connection.close();
    stub.stop();
  }

  /**
   * Callers pass properties with a leading semicolon, or an empty string for the defaults.
   */
  Connection connect(String properties) throws SQLException {
    return StandIn.connect(stub.getPort(), properties);
  }

  /**
   * Opens a new Statement for each query on the test's connection.
   */
  String one(String sql) throws SQLException {
    return StandIn.one(connection.createStatement(), sql);
  }

  @Test
  void insertsListingsSubscriptionsAndInboundPlans() throws Exception {
    Statement statement = connection.createStatement();
    // Each AttributePath is a slash path with array indexes, so item_name[0]/value with Kettle is
    // stored as {"item_name":[{"value":"Kettle"}]}.
    String kettle = "INSERT INTO ListingsItems (SKU, ProductType, Attributes) VALUES ('SKU-KETTLE', 'KETTLE', "
        + "'[{\"AttributePath\": \"item_name[0]/value\", \"AttributeValue\": \"Kettle\"}]')";
    assertEquals(1, statement.executeUpdate(kettle));
    assertEquals("{\"item_name\":[{\"value\":\"Kettle\"}]}", one("SELECT Attributes FROM ListingsItems WHERE SKU = 'SKU-KETTLE'"));
    // Inserting the same SKU again is refused by the service.
    SQLException duplicate = assertThrows(SQLException.class, () -> statement.executeUpdate(kettle));
    assertTrue(duplicate.getMessage().contains("Record already exists"), duplicate.getMessage());

    // Each VALUES row is written, so two rows give a count of 2.
    assertEquals(2, statement.executeUpdate("INSERT INTO Subscriptions (NotificationType, PayloadVersion, DestinationId) "
        + "VALUES ('REPORT_PROCESSING_FINISHED', '1.0', 'dest-1'), ('FEED_PROCESSING_FINISHED', '1.0', 'dest-1')"));
    assertEquals("dest-1", one("SELECT DestinationId FROM Subscriptions WHERE NotificationType = 'FEED_PROCESSING_FINISHED'"));

    // The plan's source address and items are JSON text; the new plan reads back with status
    // ACTIVE.
    assertEquals(1, statement.executeUpdate("INSERT INTO InboundPlan (Name, DestinationMarketplaces, SourceAddress, Items) VALUES "
        + "('December restock', 'ATVPDKIKX0DER', '{\"Name\": \"Ada\", \"AddressLine1\": \"1 Way\", \"City\": \"Seattle\", "
        + "\"PostalCode\": \"98101\", \"CountryCode\": \"US\", \"PhoneNumber\": \"555\"}', "
        + "'[{\"Msku\": \"SKU-TEAPOT\", \"Quantity\": 5, \"LabelOwner\": \"SELLER\", \"PrepOwner\": \"NONE\"}]')"));
    assertEquals("ACTIVE", one("SELECT Status FROM InboundPlan WHERE Name = 'December restock'"));
  }

  @Test
  void updatesByJsonPatchAndDeletes() throws Exception {
    Statement statement = connection.createStatement();
    // In an UPDATE, Attributes is a JSON patch operation, and ProductType is set alongside it
    // because an UPDATE without ProductType is refused.
    assertEquals(1, statement.executeUpdate("UPDATE ListingsItems SET ProductType = 'DRINKING_CUP', Attributes = "
        + "'{\"op\": \"replace\", \"path\": \"/attributes/item_name\", \"value\": [{\"value\": \"Crimson mug\"}]}' WHERE SKU = 'SKU-RED-MUG'"));
    assertEquals("{\"item_name\":[{\"value\":\"Crimson mug\"}]}", one("SELECT Attributes FROM ListingsItems WHERE SKU = 'SKU-RED-MUG'"));
    // one replace patch of the attribute's group: the named value is new, the group's other values are sent as stored
    assertEquals(1, statement.executeUpdate("UPDATE ListingsItemsAttributes SET ProductType = 'TEAPOT', AttributeValue = 'Big teapot' "
        + "WHERE SKU = 'SKU-TEAPOT' AND SellerId = 'A2SELLER0000001' AND AttributeName = 'item_name'"));
    assertEquals("{\"item_name\":[{\"value\":\"Big teapot\",\"marketplace_id\":\"ATVPDKIKX0DER\"}]}",
        one("SELECT Attributes FROM ListingsItems WHERE SKU = 'SKU-TEAPOT'"));
    // another table's UPDATE is a PUT of its values
    assertEquals(1, statement.executeUpdate("UPDATE InboundItemComplianceDetails SET DeclaredValueAmount = 12.5, HsnCode = '6912' WHERE Msku = 'SKU-TEAPOT'"));
    // HsnCode reads back as set, so the PUT carried the new values.
    assertEquals("6912", one("SELECT HsnCode FROM InboundItemComplianceDetails WHERE Msku = 'SKU-TEAPOT'"));
    // a parameter of the list without a value refuses the statement before any call
    PreparedStatement unset = connection.prepareStatement("DELETE FROM ListingsItems WHERE SKU IN (?, ?)");
    unset.setString(1, "SKU-BLUE-MUG");
    assertEquals("No value was given for parameter 2.", assertThrows(SQLException.class, unset::executeUpdate).getMessage());
    // The refused statement left the row in place.
    assertEquals("SKU-BLUE-MUG", one("SELECT SKU FROM ListingsItems WHERE SKU = 'SKU-BLUE-MUG'"));
    // each value of a key's IN list names a row of its own
    assertEquals(2, statement.executeUpdate("DELETE FROM ListingsItems WHERE SKU IN ('SKU-BLUE-MUG', 'SKU-RED-MUG')"));
    // one gives null when no row matches, so both SKUs are gone.
    assertNull(one("SELECT SKU FROM ListingsItems WHERE SKU IN ('SKU-BLUE-MUG', 'SKU-RED-MUG')"));

    // Destinations, and a subscription by its id, take the grantless token
    try (Connection grantless = connect(";OAuthClientId=amzn1.application-oa2-client.local;OAuthClientSecret=local-secret;AppId=local-app")) {
      Statement notifications = grantless.createStatement();
      // Creating a destination, deleting a subscription by NotificationType and SubscriptionId,
      // and deleting dest-1 each count one row.
      assertEquals(1, notifications.executeUpdate("INSERT INTO Destinations (Name, SqsArn) VALUES ('Reports queue', 'arn:aws:sqs:::reports')"));
      assertEquals(1, notifications.executeUpdate("DELETE FROM Subscriptions WHERE NotificationType = 'ORDER_CHANGE' AND SubscriptionId = 'sub-2'"));
      assertEquals(1, notifications.executeUpdate("DELETE FROM Destinations WHERE DestinationId = 'dest-1'"));
      // After dest-1 is deleted, only the new destination remains.
      ResultSet rs = notifications.executeQuery("SELECT Name, SqsArn FROM Destinations");
      assertTrue(rs.next());
      assertEquals("Reports queue|arn:aws:sqs:::reports", rs.getString(1) + "|" + rs.getString(2));
      assertFalse(rs.next());
    }
  }

  @Test
  void vendorCentralWritesListingsAttributesAndShippingLabels() throws Exception {
    // The VendorCentral schema, with restricted data enabled.
    try (Connection vendor = connect(";Schema=VendorCentral;IncludeRestrictedData=true")) {
      Statement statement = vendor.createStatement();
      assertEquals(1, statement.executeUpdate("INSERT INTO ListingsItems (SKU, ProductType, Attributes) VALUES ('SKU-VENDOR', 'LAMP', "
          + "'[{\"AttributePath\": \"item_name[0]/value\", \"AttributeValue\": \"Lamp\"}]')"));
      assertEquals("{\"item_name\":[{\"value\":\"Lamp\"}]}", StandIn.one(statement, "SELECT Attributes FROM ListingsItems WHERE SKU = 'SKU-VENDOR'"));
      // The label insert yields generated keys holding a TransactionId, which the status procedure
      // reports as Success.
      assertEquals(1, statement.executeUpdate("INSERT INTO VendorShippingLabels (PurchaseOrderNumber, SellingPartyId, ShipFromPartyId, Containers) "
          + "VALUES ('DF0003', 'VENDOR1', 'WH2', '[{\"ContainerType\": \"carton\", \"ContainerIdentifier\": \"C1\", \"TrackingNumber\": \"1ZOWN\", "
          + "\"PackedItems\": [{\"ItemSequenceNumber\": 1, \"PackedQuantityAmount\": 3, \"PackedQuantityUnitOfMeasure\": \"Each\"}]}]')"));
      ResultSet keys = statement.getGeneratedKeys();
      // Each call to getGeneratedKeys gives a result set with a row.
      assertTrue(statement.getGeneratedKeys().next() && keys.next());
      assertEquals("Success", StandIn.one(statement, "EXECUTE CheckVendorTransactionStatus TransactionId = '" + keys.getString("TransactionId") + "'"));
      // The container's TrackingNumber appears in the label data under the key trackingNumber.
      assertTrue(StandIn.one(statement, "SELECT LabelData FROM VendorShippingLabels WHERE PurchaseOrderNumber = 'DF0003'").contains("\"trackingNumber\":\"1ZOWN\""));
    }
  }

  @Test
  void batchRunsEachRowAndNeedsKeyFilters() throws Exception {
    // Each row binds its own SKU and an add patch naming that SKU, so each SKU's gift value can be
    // told apart.
    PreparedStatement update = connection.prepareStatement("UPDATE ListingsItems SET ProductType = ?, Attributes = ? WHERE SKU = ?");
    for (String sku : new String[] {"SKU-RED-MUG", "SKU-TEAPOT"}) {
      update.setString(1, "GIFT");
      update.setString(2, "[{\"op\": \"add\", \"path\": \"/attributes/gift\", \"value\": [{\"value\": \"" + sku + "\"}]}]");
      update.setString(3, sku);
      update.addBatch();
    }
    // executeBatch returns one count per added row.
    assertArrayEquals(new int[] {1, 1}, update.executeBatch());
    assertTrue(one("SELECT Attributes FROM ListingsItems WHERE SKU = 'SKU-TEAPOT'").contains("\"gift\":[{\"value\":\"SKU-TEAPOT\"}]"));

    // Refused because MarketplaceId is not a key; the second statement is refused because it joins
    // key comparisons with OR.
    String notByKey = "DELETE FROM ListingsItems WHERE SKU = 'SKU-TEAPOT' AND MarketplaceId = 'ATVPDKIKX0DER'";
    for (String sql : new String[] {notByKey, "DELETE FROM ListingsItems WHERE SKU = 'SKU-TEAPOT' OR SKU = 'SKU-RED-MUG'"}) {
      Statement batch = connection.createStatement();
      batch.addBatch(sql);
      BatchUpdateException refused = assertThrows(BatchUpdateException.class, batch::executeBatch);
      assertTrue(refused.getMessage().contains("The filter must only compare primary keys"), refused.getMessage());
    }
    // Neither refused batch deleted the row.
    assertEquals("SKU-TEAPOT", one("SELECT SKU FROM ListingsItems WHERE SKU = 'SKU-TEAPOT'"));
    // AllowUpdatesWithoutKey in Other lifts the key-only rule, so the same DELETE now removes one
    // row.
    try (Connection lenient = connect(";Other='AllowUpdatesWithoutKey=true'")) {
      Statement batch = lenient.createStatement();
      batch.addBatch(notByKey);
      assertArrayEquals(new int[] {1}, batch.executeBatch());
    }
    assertNull(one("SELECT SKU FROM ListingsItems WHERE SKU = 'SKU-TEAPOT'"));

    // ListingsItemsAttributes names its row by SellerId, SKU and AttributeName; each value of a multi-valued attribute keeps
    // its own index, and a SKU without attributes sends its product type alone
    // the rows that a batch's INSERTs give back are all kept (getGeneratedKeys)
    Statement inserts = connection.createStatement();
    // Two values of bullet_point, at indexes 0 and 1.
    inserts.addBatch("INSERT INTO ListingsItems (SKU, ProductType, Attributes) VALUES ('SKU-LAMP', 'LAMP', "
        + "'[{\"AttributePath\": \"bullet_point[0]/value\", \"AttributeValue\": \"LED\"}, {\"AttributePath\": \"bullet_point[1]/value\", "
        + "\"AttributeValue\": \"Dimmable\"}]')");
    // An empty attribute list is accepted when ProductType is given.
    inserts.addBatch("INSERT INTO ListingsItems (SKU, ProductType, Attributes) VALUES ('SKU-BARE', 'LAMP', '[]')");
    assertArrayEquals(new int[] {1, 1}, inserts.executeBatch());
    // The batch keeps the generated rows of both INSERTs.
    ResultSet issues = inserts.getGeneratedKeys();
    assertTrue(issues.next() && issues.next());
    // One prepared UPDATE per SKU: SKU-LAMP has two bullet_point values and SKU-BARE none, yet
    // each counts one row.
    PreparedStatement attribute = connection.prepareStatement("UPDATE ListingsItemsAttributes SET ProductType = 'LAMP', AttributeValue = 'USB' "
        + "WHERE SellerId = 'A2SELLER0000001' AND SKU = ? AND AttributeName = 'bullet_point'");
    for (String sku : new String[] {"SKU-LAMP", "SKU-BARE"}) {
      attribute.setString(1, sku);
      attribute.addBatch();
    }
    assertArrayEquals(new int[] {1, 1}, attribute.executeBatch());
    // Both of SKU-LAMP's values become USB and keep their two positions.
    assertEquals("{\"bullet_point\":[{\"value\":\"USB\"},{\"value\":\"USB\"}]}", one("SELECT Attributes FROM ListingsItems WHERE SKU = 'SKU-LAMP'"));
  }

  @Test
  void refusesWhatTheTableOrColumnsDoNotAllow() throws Exception {
    Statement statement = connection.createStatement();
    // Each pair is a statement and a fragment of its expected message. The attributes table
    // rejects INSERT, Orders rejects DELETE and Attributes must be JSON. ProductType is required
    // for both UPDATE and INSERT, and an INSERT needs a SKU.
    String[][] cases = {
        {"INSERT INTO ListingsItemsAttributes (SKU, AttributeName) VALUES ('SKU-TEAPOT', 'color')", "does not allow INSERT"},
        {"DELETE FROM Orders WHERE AmazonOrderId = '111-0000001-0000001'", "does not allow DELETE"},
        {"UPDATE ListingsItems SET ProductType = 'TEAPOT', Attributes = 'red' WHERE SKU = 'SKU-TEAPOT'", "accepts only JSON formatted values"},
        {"UPDATE ListingsItems SET Attributes = '[]' WHERE SKU = 'SKU-TEAPOT'", "'producttype' is required"},
        {"INSERT INTO ListingsItems (SKU, Attributes) VALUES ('SKU-NEW', '[]')", "productType is required"},
        {"INSERT INTO ListingsItems (ProductType, Attributes) VALUES ('LAMP', '[]')", "criteria is required: sku"}};
    for (String[] refused : cases) {
      SQLException error = assertThrows(SQLException.class, () -> statement.executeUpdate(refused[0]), refused[0]);
      assertTrue(error.getMessage().contains(refused[1]), error.getMessage());
    }
    // A SELECT in a batch is refused with a BatchUpdateException.
    statement.addBatch("SELECT SKU FROM ListingsItems");
    assertThrows(BatchUpdateException.class, statement::executeBatch);
    // an INSERT's rows are written by the engine's plan node, which keeps a read-only connection from writing
    try (Connection readOnly = connect(";ReadOnly=true")) {
      SQLException refused = assertThrows(SQLException.class, () -> readOnly.createStatement().executeUpdate(
          "INSERT INTO Subscriptions (NotificationType, PayloadVersion, DestinationId) VALUES ('ORDER_CHANGE', '1.0', 'dest-1')"));
      assertTrue(refused.getMessage().startsWith("The connection is read-only"), refused.getMessage());
    }
  }

  @Test
  void emptyAndNullValueModes() {
    // Built without a server, since only the parsing of the Other property is under test.
    ProviderConnection modes = new AmazonMarketplaceConnection(new ConnectionSettings());
    modes.set("Other", "EmptyValueMode=IGNOREININSERT,UPDATETOEMPTY;NullValueMode=INSERTASNULL");
    // These checks pin the flags parsed from the two modes and what applyNullPolicy returns for
    // each. A non-empty value comes back unchanged even with flags 15, which has all four low bits
    // set.
    assertEquals(4, BulkUpdateHelper.getInsertUpdateFlags(modes, 1) & 4);
    assertEquals(1, BulkUpdateHelper.getInsertUpdateFlags(modes, 2));
    assertEquals(0, BulkUpdateHelper.getInsertUpdateFlags(modes, 3));
    assertNull(BulkUpdateHelper.applyNullPolicy(null, 4));
    assertEquals("", BulkUpdateHelper.applyNullPolicy(null, 1));
    // With no flags, a null becomes DefaultValues.UNSET rather than null.
    assertSame(DefaultValues.UNSET, BulkUpdateHelper.applyNullPolicy(null, 0));
    assertNull(BulkUpdateHelper.applyNullPolicy("", 2));
    assertEquals("x", BulkUpdateHelper.applyNullPolicy("x", 15));
  }

  @Test
  void writesOutboundOrdersShipmentsAndInboundOptionsFromTheSchemaFiles() throws Exception {
    Statement statement = connection.createStatement();
    // The column list is shared by every VALUES row below.
    String order = "INSERT INTO OutboundFulfillmentOrders (SellerFulfillmentOrderId, DisplayableOrderId, DisplayableOrderDate, "
        + "DisplayableOrderComment, ShippingSpeedCategory, DestinationName, DestinationAddressLine1, DestinationStateOrRegion, "
        + "DestinationPostalCode, DestinationCountryCode, Items) VALUES ";
    // %1$s is the order number, used in both the order id and the item id, and %2$s is the
    // displayable id.
    String row = "('MCF-%1$s', '%2$s', '2026-12-01T10:00:00Z', 'Thanks', 'Standard', 'Ada', '1 Way', 'WA', '98101', 'US', "
        + "'[{\"SellerSku\": \"SKU-RED-MUG\", \"SellerFulfillmentOrderItemId\": \"MCF-%1$s-1\", \"Quantity\": 2}]')";
    assertEquals(2, statement.executeUpdate(order + String.format(row, "2001", "D-2001") + ", " + String.format(row, "2002", "D-2002")));
    // An empty DisplayableOrderId is refused as a missing required value.
    SQLException required = assertThrows(SQLException.class, () -> statement.executeUpdate(order + String.format(row, "2003", "")));
    assertTrue(required.getMessage().contains("'displayableorderid' is required"), required.getMessage());
    assertEquals(1, statement.executeUpdate("UPDATE OutboundFulfillmentOrders SET DisplayableOrderComment = 'Gift' WHERE SellerFulfillmentOrderId = 'MCF-2002'"));
    // LIKE 'D-%' picks both new orders; only MCF-2002's comment changed, and both read back as
    // Received.
    assertEquals(List.of("MCF-2001|Thanks|Received", "MCF-2002|Gift|Received"), StandIn.rows(connection, "SELECT SellerFulfillmentOrderId, "
        + "DisplayableOrderComment, FulfillmentOrderStatus FROM OutboundFulfillmentOrders WHERE DisplayableOrderId LIKE 'D-%'"));
    // The items table reads the order's item from its Items JSON.
    assertEquals("SKU-RED-MUG|MCF-2002-1", StandIn.rows(connection, "SELECT SellerSku, SellerFulfillmentOrderItemId FROM OutboundFulfillmentOrderItems "
        + "WHERE SellerFulfillmentOrderId = 'MCF-2002'").get(0));

    // A ship-from address shared by both shipment rows.
    String address = "'{\"Name\": \"Shop\", \"AddressLine1\": \"9 Dock\", \"City\": \"Seattle\", \"PostalCode\": \"98101\", \"CountryCode\": \"US\", "
        + "\"Email\": \"s@example.com\", \"Phone\": \"555\"}'";
    assertEquals(2, statement.executeUpdate("INSERT INTO FBMShipments (AmazonOrderId, ItemList, ShipFromAddress, WeightValue, WeightUnit, "
        + "ShippingServiceId, DeliveryExperience, CarrierWillPickUp) VALUES ('111-0000001-0000001', '[{\"OrderItemId\": \"10000000000001\", "
        + "\"Quantity\": 1}]', " + address + ", 12, 'oz', 'UPS_PTP_GND', 'NoTracking', false), ('111-0000002-0000002', '[{\"OrderItemId\": "
        + "\"10000000000003\", \"Quantity\": 1}]', " + address + ", 8, 'oz', 'UPS_PTP_GND', 'NoTracking', true)"));
    // The shipment is read through a connection with IncludeRestrictedData set.
    try (Connection restricted = connect(";IncludeRestrictedData=true")) {
      assertEquals("FBM2", StandIn.one(restricted.createStatement(), "SELECT ShipmentId FROM FBMShipments WHERE ShipmentId = 'FBM2'"));
    }

    // the plan and shipment ids are path values: a missing one is named, not taken for another request
    int plans = StandIn.rows(connection, "SELECT InboundPlanId FROM InboundPlan").size();
    String placements = "SELECT PlacementOptionId FROM InboundPlacementOptions WHERE InboundPlanId = 'wf-plan-1'";
    int placed = StandIn.rows(connection, placements).size();
    // One placement-option row per plan gives a count of 2.
    assertEquals(2, statement.executeUpdate("INSERT INTO InboundPlacementOptions (InboundPlanId) VALUES ('wf-plan-1'), ('wf-plan-2')"));
    // The plan and shipment ids together name the delivery window options to create.
    assertEquals(1, statement.executeUpdate("INSERT INTO InboundDeliveryWindowOptions (InboundPlanId, ShipmentId) VALUES ('wf-plan-2', 'sh-wf-plan-2-1')"));
    assertEquals("sh-wf-plan-2-1|AVAILABLE", StandIn.rows(connection, "SELECT ShipmentId, AvailabilityType FROM InboundDeliveryWindowOptions "
        + "WHERE InboundPlanId = 'wf-plan-2' AND ShipmentId = 'sh-wf-plan-2-1'").get(0));
    // Without inboundPlanId the insert is refused, and the message names the missing path value.
    SQLException missing = assertThrows(SQLException.class, () -> statement.executeUpdate("INSERT INTO InboundPackingOptions (PackingOptionId) VALUES ('p')"));
    assertTrue(missing.getMessage().contains("required: inboundPlanId"), missing.getMessage());
    // Only wf-plan-1's new option adds to its placements, and the refused insert created no plan.
    assertEquals(placed + 1, StandIn.rows(connection, placements).size());
    assertEquals(plans, StandIn.rows(connection, "SELECT InboundPlanId FROM InboundPlan").size());
  }
}
