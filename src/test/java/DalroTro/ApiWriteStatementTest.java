package DalroTro;

import static org.junit.jupiter.api.Assertions.*;

import DalroTro.stubs.MarketplaceStub;
import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// INSERT, UPDATE and DELETE on the API's tables through JDBC against the stand-in (J12, J13), and the batch rules.
class ApiWriteStatementTest {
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

  Connection connect(String properties) throws SQLException {
    return StandIn.connect(stub.getPort(), properties);
  }

  String one(String sql) throws SQLException {
    return StandIn.one(connection.createStatement(), sql);
  }

  @Test
  void insertsListingsSubscriptionsAndInboundPlans() throws Exception {
    Statement statement = connection.createStatement();
    String kettle = "INSERT INTO ListingsItems (SKU, ProductType, Attributes) VALUES ('SKU-KETTLE', 'KETTLE', "
        + "'[{\"AttributePath\": \"item_name[0]/value\", \"AttributeValue\": \"Kettle\"}]')";
    assertEquals(1, statement.executeUpdate(kettle));
    assertEquals("{\"item_name\":[{\"value\":\"Kettle\"}]}", one("SELECT Attributes FROM ListingsItems WHERE SKU = 'SKU-KETTLE'"));
    SQLException duplicate = assertThrows(SQLException.class, () -> statement.executeUpdate(kettle));
    assertTrue(duplicate.getMessage().contains("Record already exists"), duplicate.getMessage());

    assertEquals(2, statement.executeUpdate("INSERT INTO Subscriptions (NotificationType, PayloadVersion, DestinationId) "
        + "VALUES ('REPORT_PROCESSING_FINISHED', '1.0', 'dest-1'), ('FEED_PROCESSING_FINISHED', '1.0', 'dest-1')"));
    assertEquals("dest-1", one("SELECT DestinationId FROM Subscriptions WHERE NotificationType = 'FEED_PROCESSING_FINISHED'"));

    assertEquals(1, statement.executeUpdate("INSERT INTO InboundPlan (Name, DestinationMarketplaces, SourceAddress, Items) VALUES "
        + "('December restock', 'ATVPDKIKX0DER', '{\"Name\": \"Ada\", \"AddressLine1\": \"1 Way\", \"City\": \"Seattle\", "
        + "\"PostalCode\": \"98101\", \"CountryCode\": \"US\", \"PhoneNumber\": \"555\"}', "
        + "'[{\"Msku\": \"SKU-TEAPOT\", \"Quantity\": 5, \"LabelOwner\": \"SELLER\", \"PrepOwner\": \"NONE\"}]')"));
    assertEquals("ACTIVE", one("SELECT Status FROM InboundPlan WHERE Name = 'December restock'"));
  }

  @Test
  void updatesByJsonPatchAndDeletes() throws Exception {
    Statement statement = connection.createStatement();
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
    assertEquals("6912", one("SELECT HsnCode FROM InboundItemComplianceDetails WHERE Msku = 'SKU-TEAPOT'"));
    assertEquals(1, statement.executeUpdate("DELETE FROM ListingsItems WHERE SKU = 'SKU-BLUE-MUG'"));
    assertNull(one("SELECT SKU FROM ListingsItems WHERE SKU = 'SKU-BLUE-MUG'"));

    // Destinations, and a subscription by its id, take the grantless token
    try (Connection grantless = connect(";OAuthClientId=amzn1.application-oa2-client.local;OAuthClientSecret=local-secret;AppId=local-app")) {
      Statement notifications = grantless.createStatement();
      assertEquals(1, notifications.executeUpdate("INSERT INTO Destinations (Name, SqsArn) VALUES ('Reports queue', 'arn:aws:sqs:::reports')"));
      assertEquals(1, notifications.executeUpdate("DELETE FROM Subscriptions WHERE NotificationType = 'ORDER_CHANGE' AND SubscriptionId = 'sub-2'"));
      assertEquals(1, notifications.executeUpdate("DELETE FROM Destinations WHERE DestinationId = 'dest-1'"));
      ResultSet rs = notifications.executeQuery("SELECT Name, SqsArn FROM Destinations");
      assertTrue(rs.next());
      assertEquals("Reports queue|arn:aws:sqs:::reports", rs.getString(1) + "|" + rs.getString(2));
      assertFalse(rs.next());
    }
  }

  @Test
  void batchRunsEachRowAndNeedsKeyFilters() throws Exception {
    PreparedStatement update = connection.prepareStatement("UPDATE ListingsItems SET ProductType = ?, Attributes = ? WHERE SKU = ?");
    for (String sku : new String[] {"SKU-RED-MUG", "SKU-TEAPOT"}) {
      update.setString(1, "GIFT");
      update.setString(2, "[{\"op\": \"add\", \"path\": \"/attributes/gift\", \"value\": [{\"value\": \"" + sku + "\"}]}]");
      update.setString(3, sku);
      update.addBatch();
    }
    assertArrayEquals(new int[] {1, 1}, update.executeBatch());
    assertTrue(one("SELECT Attributes FROM ListingsItems WHERE SKU = 'SKU-TEAPOT'").contains("\"gift\":[{\"value\":\"SKU-TEAPOT\"}]"));

    String notByKey = "DELETE FROM ListingsItems WHERE SKU = 'SKU-TEAPOT' AND MarketplaceId = 'ATVPDKIKX0DER'";
    for (String sql : new String[] {notByKey, "DELETE FROM ListingsItems WHERE SKU = 'SKU-TEAPOT' OR SKU = 'SKU-RED-MUG'"}) {
      Statement batch = connection.createStatement();
      batch.addBatch(sql);
      BatchUpdateException refused = assertThrows(BatchUpdateException.class, batch::executeBatch);
      assertTrue(refused.getMessage().contains("The filter must only compare primary keys"), refused.getMessage());
    }
    assertEquals("SKU-TEAPOT", one("SELECT SKU FROM ListingsItems WHERE SKU = 'SKU-TEAPOT'"));
    try (Connection lenient = connect(";Other='AllowUpdatesWithoutKey=true'")) {
      Statement batch = lenient.createStatement();
      batch.addBatch(notByKey);
      assertArrayEquals(new int[] {1}, batch.executeBatch());
    }
    assertNull(one("SELECT SKU FROM ListingsItems WHERE SKU = 'SKU-TEAPOT'"));
  }

  @Test
  void refusesWhatTheTableOrColumnsDoNotAllow() throws Exception {
    Statement statement = connection.createStatement();
    String[][] cases = {
        {"INSERT INTO ListingsItemsAttributes (SKU, AttributeName) VALUES ('SKU-TEAPOT', 'color')", "does not allow INSERT"},
        {"DELETE FROM Orders WHERE AmazonOrderId = '111-0000001-0000001'", "does not allow DELETE"},
        {"UPDATE ListingsItems SET ProductType = 'TEAPOT', Attributes = 'red' WHERE SKU = 'SKU-TEAPOT'", "accepts only JSON formatted values"},
        {"UPDATE ListingsItems SET Attributes = '[]' WHERE SKU = 'SKU-TEAPOT'", "'producttype' is required"},
        {"INSERT INTO ListingsItems (SKU, Attributes) VALUES ('SKU-NEW', '[]')", "productType is required"}};
    for (String[] refused : cases) {
      SQLException error = assertThrows(SQLException.class, () -> statement.executeUpdate(refused[0]), refused[0]);
      assertTrue(error.getMessage().contains(refused[1]), error.getMessage());
    }
    statement.addBatch("SELECT SKU FROM ListingsItems");
    assertThrows(BatchUpdateException.class, statement::executeBatch);
  }

  @Test
  void emptyAndNullValueModes() {
    ProviderConnection modes = new AmazonMarketplaceConnection(new ConnectionSettings());
    modes.set("Other", "EmptyValueMode=IGNOREININSERT,UPDATETOEMPTY;NullValueMode=INSERTASNULL");
    assertEquals(4, BulkUpdateHelper.getInsertUpdateFlags(modes, 1) & 4);
    assertEquals(1, BulkUpdateHelper.getInsertUpdateFlags(modes, 2));
    assertEquals(0, BulkUpdateHelper.getInsertUpdateFlags(modes, 3));
    assertNull(BulkUpdateHelper.applyNullPolicy(null, 4));
    assertEquals("", BulkUpdateHelper.applyNullPolicy(null, 1));
    assertSame(DefaultValues.UNSET, BulkUpdateHelper.applyNullPolicy(null, 0));
    assertNull(BulkUpdateHelper.applyNullPolicy("", 2));
    assertEquals("x", BulkUpdateHelper.applyNullPolicy("x", 15));
  }
}
