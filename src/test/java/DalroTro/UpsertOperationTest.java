package DalroTro;

import static DalroTro.StandIn.one;
import static org.junit.jupiter.api.Assertions.*;

import DalroTro.stubs.MarketplaceStub;
import java.sql.*;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// UPSERT on the API's tables through JDBC against the stand-in: the row's key decides between the INSERT and the UPDATE path.
class UpsertOperationTest {
  MarketplaceStub stub;

  @BeforeEach
  void start() throws Exception {
    stub = MarketplaceStub.start(0, StandIn.seed().replace("\"pageSize\": 2", "\"pageSize\": 100"));
  }

  @AfterEach
  void stop() {
    stub.stop();
  }

  Connection connect(String properties) throws SQLException {
    // The properties are appended after the access token, so each must begin with ';', as in
    // ";ReadOnly=true".
    return StandIn.connect(stub.getPort(), properties);
  }

  @Test
  void upsertInsertsANewRowAndUpdatesAnExistingOne() throws Exception {
    try (Connection c = connect(""); Statement s = c.createStatement()) {
      String upsert = "UPSERT INTO ListingsItems (SKU, ProductType, Attributes) VALUES ('SKU-KETTLE', 'KETTLE', '%s')";
      // a new row takes the INSERT's attribute list, an existing one the UPDATE's JSON patches
      assertEquals(1, s.executeUpdate(String.format(upsert, "[{\"AttributePath\": \"item_name[0]/value\", \"AttributeValue\": \"Kettle\"}]")));
      // The path item_name[0]/value becomes the nested JSON {"item_name":[{"value":"Kettle"}]}.
      assertEquals("{\"item_name\":[{\"value\":\"Kettle\"}]}", one(s, "SELECT Attributes FROM ListingsItems WHERE SKU = 'SKU-KETTLE'"));
      // The SKU now exists, so this second run takes the UPDATE path and applies the replace
      // patch.
      assertEquals(1, s.executeUpdate(String.format(upsert, "[{\"op\": \"replace\", \"path\": \"/attributes/item_name\", \"value\": [{\"value\": \"Steel kettle\"}]}]")));
      assertTrue(one(s, "SELECT Attributes FROM ListingsItems WHERE SKU = 'SKU-KETTLE'").contains("Steel kettle"));
    }
  }

  @Test
  void upsertRefusesViewsUnknownColumnsAndReadOnlyConnections() throws Exception {
    try (Connection c = connect(""); Statement s = c.createStatement()) {
      assertEquals("The view 'CatalogItems' cannot be changed.", assertThrows(SQLException.class,
          () -> s.executeUpdate("UPSERT INTO CatalogItems (ASIN) VALUES ('B1')")).getMessage());
      assertEquals("The column 'Colour' was not found.", assertThrows(SQLException.class,
          () -> s.executeUpdate("UPSERT INTO ListingsItems (SKU, Colour) VALUES ('S', 'red')")).getMessage());
    }
    try (Connection c = connect(";ReadOnly=true"); Statement s = c.createStatement()) {
      SQLException readOnly = assertThrows(SQLException.class, () -> s.executeUpdate("UPSERT INTO ListingsItems (SKU) VALUES ('S')"));
      // Only the start of the message is fixed, and the whole message is shown if the check fails.
      assertTrue(readOnly.getMessage().startsWith("The connection is read-only"), readOnly.getMessage());
    }
  }

  @Test
  void severalRowsRunAsABatchWhoseRowErrorsAreGathered() throws Exception {
    try (Connection c = connect(""); Statement s = c.createStatement()) {
      SQLException e = assertThrows(SQLException.class, () -> s.executeUpdate(
          "UPSERT INTO ListingsItemsAttributes (SKU, AttributeName) VALUES ('SKU-NEW-1', 'color'), ('SKU-NEW-2', 'size')"));
      // Both rows fail. The message starts with "UPSERT failed: ", then each row's error is
      // numbered and joined with "; ".
      assertTrue(e.getMessage().startsWith("UPSERT failed: Row 1: "), e.getMessage());
      assertTrue(e.getMessage().contains("; Row 2: "), e.getMessage());
    }
  }
}
