/*
 * Tests that the driver's DatabaseMetaData lists tables, views, columns, primary keys and
 * procedures, and how connection properties change that list. Each test opens a connection with
 * DriverManager on the shared URL plus its own properties, then reads the metadata result sets
 * through the column and tables helpers. The tests cover the default SellerCentral list, the
 * VendorCentral list chosen by Schema, narrowing by Tables and Views, hidden Internal entries,
 * LIKE-pattern matching, and schema files in a Location folder that replace the jar's copies.
 */
package DalroTro;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AmazonMarketplaceDatabaseMetaDataTest {
  /**
   * Shares the connection URL of AmazonMarketplaceStatementTest; each test appends its own
   * properties to it as ";Name=value" text.
   */
  static final String CONN = AmazonMarketplaceStatementTest.URL;

  /**
   * Opens a new connection on each call; extra is appended to CONN unchanged, so a non-empty value
   * must begin with ";".
   */
  static DatabaseMetaData meta(String extra) throws SQLException {
    Connection connection = DriverManager.getConnection(CONN + extra);
    return connection.getMetaData();
  }

  /** The named column of every row. */
  static List<String> column(ResultSet rs, String name) throws SQLException {
    // Reads the result set to its end, so the caller cannot read it again; a set with no rows
    // gives an empty list.
    List<String> values = new ArrayList<String>();
    while (rs.next()) {
      values.add(rs.getString(name));
    }
    return values;
  }

  /** TABLE_NAME to TABLE_TYPE of every listed table and view. */
  static Map<String, String> tables(DatabaseMetaData meta, String pattern) throws SQLException {
    // LinkedHashMap keeps the order the driver lists the tables in; a name listed twice keeps its
    // last type.
    Map<String, String> tables = new LinkedHashMap<String, String>();
    // Null catalog, schema and types ask for every schema and every table type, so only the name
    // pattern narrows the list.
    ResultSet rs = meta.getTables(null, null, pattern, null);
    while (rs.next()) {
      tables.put(rs.getString("TABLE_NAME"), rs.getString("TABLE_TYPE"));
    }
    return tables;
  }

  /**
   * The default connection is SellerCentral: Orders and OrderItems are views, Destinations and
   * ListingsItems are tables, and the VendorCentral entry VendorOrders is absent.
   */
  @Test
  void browseTablesColumnsKeysAndProcedures() throws SQLException {
    DatabaseMetaData meta = meta("");
    Map<String, String> seller = tables(meta, "%");
    assertEquals("VIEW", seller.get("Orders"));
    assertEquals("VIEW", seller.get("OrderItems"));
    assertEquals("TABLE", seller.get("Destinations"));
    assertEquals("TABLE", seller.get("ListingsItems"));
    assertFalse(seller.containsKey("VendorOrders"));
    assertEquals(List.of("SellerCentral"), column(meta.getSchemas(), "TABLE_SCHEM"));

    // Maps each column of Orders to its JDBC type; the assertion inside the loop checks that the
    // pattern "Orders" matched no other table.
    Map<String, Integer> types = new LinkedHashMap<String, Integer>();
    ResultSet rs = meta.getColumns(null, null, "Orders", null);
    while (rs.next()) {
      assertEquals("Orders", rs.getString("TABLE_NAME"));
      types.put(rs.getString("COLUMN_NAME"), rs.getInt("DATA_TYPE"));
    }
    assertEquals(Types.VARCHAR, types.get("AmazonOrderId"));
    assertEquals(Types.VARCHAR, types.get("OrderStatus"));
    assertEquals(Types.TIMESTAMP, types.get("LastUpdateDate"));
    assertEquals(Types.TIMESTAMP, types.get("PurchaseDate"));
    assertEquals(Types.DECIMAL, types.get("OrderTotalAmount"));
    assertEquals(Types.BOOLEAN, types.get("IsPrime"));
    // The list comparison needs the key columns in this order, and OrderItems has a two-column
    // key.
    assertEquals(List.of("AmazonOrderId"), column(meta.getPrimaryKeys(null, null, "Orders"), "COLUMN_NAME"));
    assertEquals(List.of("AmazonOrderId", "OrderItemId"), column(meta.getPrimaryKeys(null, null, "OrderItems"), "COLUMN_NAME"));

    // containsAll lets the driver list more procedures than these; the message shows the full list
    // when one is missing.
    List<String> procedures = column(meta.getProcedures(null, null, "%"), "PROCEDURE_NAME");
    assertTrue(procedures.containsAll(List.of("RequestReport", "GetReport", "SubmitFeed", "CreateSchema",
        "GetOAuthAccessToken", "CreateFulfillmentReturn", "CancelFulfillmentOrder")), procedures.toString());
    // COLUMN_TYPE separates inputs from result columns: ReportType is an input of RequestReport
    // and ReportId a column it returns.
    rs = meta.getProcedureColumns(null, null, "RequestReport", null);
    Map<String, Integer> kinds = new LinkedHashMap<String, Integer>();
    while (rs.next()) {
      kinds.put(rs.getString("COLUMN_NAME"), rs.getInt("COLUMN_TYPE"));
    }
    assertEquals(DatabaseMetaData.procedureColumnIn, kinds.get("ReportType"));
    assertEquals(DatabaseMetaData.procedureColumnResult, kinds.get("ReportId"));
  }

  /**
   * Schema=VendorCentral replaces the seller list with the vendor one, so getSchemas gives only
   * VendorCentral and Orders is gone.
   */
  @Test
  void schemaPropertyPicksTheVendorList() throws SQLException {
    DatabaseMetaData meta = meta(";Schema=VendorCentral");
    Map<String, String> vendor = tables(meta, "%");
    assertEquals("VIEW", vendor.get("VendorOrders"));
    assertEquals("TABLE", vendor.get("VendorShippingLabels"));
    assertEquals("TABLE", vendor.get("Subscriptions"));
    assertFalse(vendor.containsKey("Orders"));
    assertEquals(List.of("VendorCentral"), column(meta.getSchemas(), "TABLE_SCHEM"));
    assertEquals(List.of("PurchaseOrderNumber"), column(meta.getPrimaryKeys(null, null, "VendorOrders"), "COLUMN_NAME"));
    // The schema's own file wins over the other list's entry of the same name.
    assertTrue(column(meta.getColumns(null, "VendorCentral", "VendorOrders", null), "COLUMN_NAME").contains("PurchaseOrderDate"));
    // The schema not chosen by the connection gives no columns at all.
    assertTrue(column(meta.getColumns(null, "SellerCentral", "%", null), "COLUMN_NAME").isEmpty());
  }

  /**
   * Tables narrows views as well as tables; names match without case ("orderitems" finds
   * OrderItems) and the space after the comma is ignored. Sorting removes the driver's list order
   * from the check.
   */
  @Test
  void tablesAndViewsNarrowTheList() throws SQLException {
    assertEquals(List.of("OrderItems", "Orders"), new ArrayList<String>(tables(meta(";Tables=Orders, orderitems"), "%").keySet()).stream().sorted().toList());
    // Views narrows the views only; the tables stay listed.
    Map<String, String> narrowed = tables(meta(";Views=Orders"), "%");
    assertTrue(narrowed.containsKey("Orders") && narrowed.containsKey("Destinations"));
    assertFalse(narrowed.containsKey("OrderItems"));
  }

  /**
   * Builds a Location folder holding one local table, Notes, and a user-defined view file holding
   * one view, Cheap, with report entries included.
   */
  @Test
  void tablesAndViewsNarrowReportLocationAndLocalEntriesToo(@TempDir Path dir) throws Exception {
    Files.writeString(dir.resolve("Notes.rsd"), "<table name=\"Notes\"><column name=\"Id\" type=\"int\"/></table>");
    Files.writeString(dir.resolve("views.json"), "{\"Cheap\": {\"query\": \"SELECT 1 AS One\"}}");
    String extra = ";IncludeReports=true;Location=" + dir + ";UserDefinedViews=" + dir.resolve("views.json");
    // Tables=Orders also drops the local table, the user-defined view and every report entry.
    assertEquals(List.of("Orders"), new ArrayList<String>(tables(meta(extra + ";Tables=Orders"), "%").keySet()));
    // Views=Orders keeps the local table Notes but drops the user-defined view Cheap and the
    // report GET_MERCHANT_LISTINGS_DATA.
    Map<String, String> narrowed = tables(meta(extra + ";Views=Orders"), "%");
    assertTrue(narrowed.containsKey("Notes") && !narrowed.containsKey("Cheap") && !narrowed.containsKey("GET_MERCHANT_LISTINGS_DATA"), narrowed.toString());
  }

  /**
   * Entries named with the Internal suffix are hidden from getTables and getColumns, though
   * SchemaManager still loads their schema files.
   */
  @Test
  void internalEntriesAreHiddenAndPatternsMatchNames() throws Exception {
    DatabaseMetaData meta = meta("");
    assertTrue(tables(meta, "%Internal").isEmpty());
    assertTrue(column(meta.getColumns(null, null, "AddressInternal", null), "COLUMN_NAME").isEmpty());
    // ... but they keep their schema files, which the aggregate inputs of the tables name.
    SchemaManager schema = new SchemaManager(((AmazonMarketplaceConnection) meta.getConnection()).getSettings());
    assertTrue(schema.getTable("AddressInternal").hasColumn("AddressLine1"));
    // Patterns follow LIKE rules without case: "_" stands for one character, so "ORDER_" finds
    // Orders and "Inbound_lan" finds InboundPlan, while the escaped "\\_" matches only a literal
    // underscore and finds nothing.
    assertEquals(List.of("Orders"), new ArrayList<String>(tables(meta, "ORDER_").keySet()));
    assertEquals(List.of("InboundPlan"), new ArrayList<String>(tables(meta, "Inbound_lan").keySet()));
    assertTrue(tables(meta, "Inbound\\_lan").isEmpty());
  }

  /**
   * For both schemas, every listed table must show columns in getColumns, every API table
   * definition must have a schema with columns, and so must every procedure in
   * SchemaManager.PROCEDURES.
   */
  @Test
  void everyEntryOfBothListsHasColumns() throws Exception {
    for (String schemaName : new String[] { "SellerCentral", "VendorCentral" }) {
      DatabaseMetaData meta = meta(";Schema=" + schemaName);
      Map<String, String> listed = tables(meta, "%");
      ResultSet rs = meta.getColumns(null, null, "%", null);
      List<String> withColumns = column(rs, "TABLE_NAME");
      for (String table : listed.keySet()) {
        assertTrue(withColumns.contains(table), schemaName + "." + table);
      }
      SchemaManager schema = new SchemaManager(((AmazonMarketplaceConnection) meta.getConnection()).getSettings());
      // entry[2] is used here as the table name of each definition.
      for (String[] entry : ApiTableDefinitions.getDefinitions(schemaName)) {
        assertFalse(schema.getTable(entry[2]).getColumns().isEmpty(), entry[2]);
      }
      for (String procedure : SchemaManager.PROCEDURES) {
        assertFalse(schema.getProcedure(procedure).getColumns().isEmpty(), procedure);
      }
    }
  }

  /**
   * An Orders.rsd in the Location folder replaces the jar's Orders completely: it has one column,
   * OrderCode, whose type long is reported as BIGINT, and that column is also the key.
   */
  @Test
  void locationFolderOverridesTheJarCopy(@TempDir Path folder) throws Exception {
    Files.writeString(folder.resolve("Orders.rsd"),
        "<view name=\"Orders\">\n  <column name=\"OrderCode\" type=\"long\" key=\"true\"/>\n</view>\n");
    DatabaseMetaData meta = meta(";Location=" + folder);
    ResultSet rs = meta.getColumns(null, null, "Orders", null);
    assertTrue(rs.next());
    assertEquals("OrderCode", rs.getString("COLUMN_NAME"));
    assertEquals(Types.BIGINT, rs.getInt("DATA_TYPE"));
    assertFalse(rs.next());
    assertEquals(List.of("OrderCode"), column(meta.getPrimaryKeys(null, null, "Orders"), "COLUMN_NAME"));
    // Files the folder does not hold still come from the jar.
    assertTrue(column(meta.getColumns(null, null, "OrderItems", null), "COLUMN_NAME").contains("OrderItemId"));

    // A truncated Feeds.rsd makes getColumns throw an SQLException that names Feeds.
    Files.writeString(folder.resolve("Feeds.rsd"), "<view name=\"Feeds\"><column name=");
    SQLException e = assertThrows(SQLException.class, () -> meta.getColumns(null, null, "Feeds", null));
    assertTrue(e.getMessage().contains("Feeds"), e.getMessage());
  }
}
