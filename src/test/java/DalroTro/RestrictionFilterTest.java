/*
 * Runs SELECTs against a local MarketplaceStub through a JDBC connection that logs to a temporary
 * file at Verbosity=2. query reads each "Sending" line of that log as a decoded request path and
 * query string, so a test can assert both the rows and the exact requests made. One server serves
 * the class, and the four-argument query lets other test classes pass their own. The cases cover
 * paging by NextToken and paginationToken, which WHERE conditions are sent and which are checked
 * on the returned rows, one request per key value, rows nested in arrays, and splitting date
 * ranges into windows of at most 179 days.
 */
package DalroTro;

import static org.junit.jupiter.api.Assertions.*;

import DalroTro.stubs.MarketplaceStub;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.*;
import java.time.Duration;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

// SELECT on the API tables through JDBC against the stand-in: what RestrictionFilter and SpApiQueryBuilder send, page and split.
class RestrictionFilterTest {
  /**
   * Set in start and stopped in stop, and shared by every test in the class.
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

  /** The rows of the query (first column, or columns joined by '|'); the decoded path and query of each request into sent. */
  static List<String> query(String sql, String properties, List<String> sent) throws Exception {
    // Adds the access token; the overload adds SellerId, Verbosity and LogFile.
    return query(stub, sql, ";OAuthAccessToken=Atza|local-access-token" + properties, sent);
  }

  static List<String> query(MarketplaceStub stub, String sql, String properties, List<String> sent) throws Exception {
    // Each call gets a fresh log that is deleted in finally, so the requests of separate queries
    // never mix.
    Path log = Files.createTempFile("requests", ".log");
    String url = "jdbc:amazonmarketplace:URL=http://127.0.0.1:" + stub.getPort() + ";SellerId=A2SELLER0000001;"
        + "Verbosity=2;LogFile=" + log + properties;
    try (Connection c = DriverManager.getConnection(url)) {
      return StandIn.rows(c, sql);
    } finally {
      // The log is read in finally, so the requests sent before a failing query are still
      // collected. The test that refuses an unreadable date relies on this to show that nothing
      // was sent.
      for (String line : Files.readAllLines(log)) {
        Matcher m = Pattern.compile("Sending \\w+ https?://[^/]+(.*)").matcher(line);
        // Decoding makes commas and colons readable, so assertions can look for AmazonOrderIds=a,b
        // or T00:00:01.
        if (m.find() && sent != null) sent.add(URLDecoder.decode(m.group(1), StandardCharsets.UTF_8));
      }
      Files.delete(log);
    }
  }

  static String only(List<String> sent, String part) {
    // Returns the first request containing part, and fails with the whole list when there is none.
    return sent.stream().filter(s -> s.contains(part)).findFirst().orElseThrow(() -> new AssertionError(part + " not in " + sent));
  }

  @Test
  void ordersComeWholeThroughNextTokens() throws Exception {
    List<String> sent = new ArrayList<>();
    assertEquals(List.of("111-0000001-0000001", "111-0000002-0000002", "111-0000003-0000003"),
        query("SELECT AmazonOrderId FROM Orders ORDER BY AmazonOrderId", "", sent));
    // Exactly two requests are made: the first page and one NextToken follow-up.
    assertEquals(2, sent.size(), sent.toString());
    assertTrue(sent.get(0).startsWith("/orders/v0/orders?") && sent.get(0).contains("MarketplaceIds=ATVPDKIKX0DER"), sent.get(0));
    assertTrue(sent.get(1).contains("NextToken="), sent.get(1));
  }

  @Test
  void pushedFiltersReachTheServiceOthersAreEvaluatedLocally() throws Exception {
    List<String> sent = new ArrayList<>();
    assertEquals(List.of("111-0000003-0000003|3"), query("SELECT AmazonOrderId, NumberOfItemsShipped FROM Orders"
        + " WHERE OrderStatus = 'Shipped' AND LastUpdateDate > '2026-10-01' AND NumberOfItemsShipped > 2", "", sent));
    String call = sent.get(0);
    // The > bound is strict, so the date sent is one second later than the one given:
    // 2026-10-01T00:00:01.
    assertTrue(call.contains("OrderStatuses=Shipped") && call.contains("LastUpdatedAfter=2026-10-01T00:00:01"), call);
    // NumberOfItemsShipped > 2 is not sent; it is checked on the returned rows.
    assertFalse(call.contains("NumberOfItems"), call);
    sent.clear();
    assertEquals(List.of("111-0000001-0000001", "111-0000003-0000003"), query("SELECT AmazonOrderId FROM Orders"
        + " WHERE AmazonOrderId IN ('111-0000001-0000001', '111-0000003-0000003')", "", sent));
    // An IN list goes as one comma-joined AmazonOrderIds value.
    assertTrue(sent.get(0).contains("AmazonOrderIds=111-0000001-0000001,111-0000003-0000003"), sent.get(0));
    // the service took the whole WHERE: its rows, which do not carry the filter-only BreakdownStartTime, are not checked again
    assertEquals(1, query("SELECT UnitCount FROM OrderMetrics WHERE Granularity = 'Total' AND BreakdownStartTime >= '2026-10-01'"
        + " AND BreakdownEndTime <= '2026-11-01'", "", null).size());
    // a strict bound moves by one step of the granularity
    sent.clear();
    query("SELECT UnitCount FROM OrderMetrics WHERE Granularity = 'Week' AND BreakdownStartTime > '2026-10-01'"
        + " AND BreakdownEndTime < '2026-11-01'", "", sent);
    // A Week step moves each bound by seven days: > 2026-10-01 starts at 2026-10-08 and <
    // 2026-11-01 ends at 2026-10-25.
    assertTrue(sent.get(0).contains("interval=2026-10-08T00:00:00.000Z--2026-10-25T00:00:00.000Z"), sent.get(0));
    // a date that cannot be read fails the statement before any request
    sent.clear();
    assertEquals("'10/02/2026' is not a valid date.", assertThrows(java.sql.SQLException.class,
        () -> query("SELECT AmazonOrderId FROM Orders WHERE PurchaseDate > '10/02/2026'", "", sent)).getMessage());
    // The failure comes before any request, so no Sending line was logged.
    assertEquals(List.of(), sent);
  }

  @Test
  void otherTablesAndAVendorViewGiveRows() throws Exception {
    List<String> listings = query("SELECT SKU, SellerId, FulfillmentAvailability FROM ListingsItems", "", null);
    assertEquals(3, listings.size(), listings.toString());
    // FulfillmentAvailability comes back as JSON text, holding quantity 30 for the teapot.
    assertTrue(listings.get(2).matches("SKU-TEAPOT\\|A2SELLER0000001\\|.*\"quantity\":30.*"), listings.get(2));
    List<String> sent = new ArrayList<>();
    assertEquals(List.of("B000000002|Blue mug"), query("SELECT ASIN, ItemName FROM CatalogItems WHERE ASIN = 'B000000002'", "", sent));
    // An ASIN equality goes into the item path, not into a query parameter.
    assertTrue(sent.get(0).startsWith("/catalog/2022-04-01/items/B000000002?"), sent.get(0));
    assertEquals(List.of("50001", "50003"), query("SELECT FeedId FROM Feeds WHERE FeedType = 'POST_PRODUCT_DATA'", "", null));
    assertEquals(List.of("60002"), query("SELECT ReportId FROM ReportList WHERE ReportType = 'GET_FLAT_FILE_OPEN_LISTINGS_DATA'", "", null));
    // Schema=VendorCentral is what makes the vendor tables available.
    assertEquals(List.of("PO0002|New"), query("SELECT PurchaseOrderNumber, PurchaseOrderState FROM VendorOrders"
        + " WHERE PurchaseOrderState = 'New'", ";Schema=VendorCentral", null));
    // the summaries sit under "summaries"; ListingsItems' own request (no summaries) has no such columns
    assertEquals(List.of("SKU-BLUE-MUG|B000000002|Blue mug", "SKU-TEAPOT|B000000003|Teapot"),
        query("SELECT SKU, ASIN, ItemName FROM ListingsItemsSummaries WHERE CreatedDate >= '2026-02-01'", "", null));
    assertThrows(SQLException.class, () -> query("SELECT SKU FROM ListingsItems WHERE CreatedDate >= '2026-02-01'", "", null));
    // a path value the WHERE does not give is named
    String missing = assertThrows(SQLException.class, () -> query("SELECT * FROM ListingsItemsAttributes", "", null)).getMessage();
    assertTrue(missing.contains("required: sku"), missing);
    // EAN and SellerSKU can each identify a catalog item in place of the ASIN.
    assertEquals(List.of("B000000002"), query("SELECT ASIN FROM CatalogItems WHERE EAN = '4000000000028'", "", null));
    assertEquals(List.of("B000000003"), query("SELECT ASIN FROM CatalogItems WHERE SellerSKU = 'SKU-TEAPOT'", "", null));
    // a data path without its leading slash ("json/items/classifications/classifications")
    assertEquals(List.of("B000000001|1055398|Mugs"), query("SELECT ASIN, ClassificationId, DisplayName FROM CatalogItemsClassifications WHERE ASIN = 'B000000001'", "", null));
    // prices by SKU: the ASIN and marketplace are the product's identifiers
    assertEquals(List.of("B000000003|ATVPDKIKX0DER|25.99"), query("SELECT ASIN, MarketplaceId, ListingPriceAmount FROM ProductPricing"
        + " WHERE ItemType = 'Sku' AND SellerSKU = 'SKU-TEAPOT'", "", null));
    assertEquals(List.of("SKU-RED-MUG|12", "SKU-BLUE-MUG|4", "SKU-TEAPOT|30"), query("SELECT SellerSKU, FulfillableQuantity FROM InventorySupply"
        + " WHERE GranularityType = 'Marketplace' AND GranularityId = 'ATVPDKIKX0DER'", "", null));
    sent.clear();
    // the eligible rates and the ineligible ones, two lists side by side; the body takes ChannelType's default
    List<String> rates = query("SELECT ServiceId FROM ShippingRates WHERE ShipFrom = '{\"city\":\"Tacoma\"}' AND ShipTo = '{\"city\":\"Seattle\"}'"
        + " AND Packages = '[{\"weight\":{\"unit\":\"POUND\",\"value\":12}}]'", "", sent);
    // containsAll is used because the order of the rates and any further rates are not pinned
    // down.
    assertTrue(rates.containsAll(List.of("std-us", "usps-priority")), rates.toString());
    assertTrue(sent.get(0).startsWith("/shipping/v2/shipments/rates"), sent.toString());
    // one item by its id: the order under payload.fulfillmentOrder, its items and return items beside it
    List<String> order = query("SELECT DisplayableOrderId, DestinationCity, Items FROM OutboundFulfillmentOrders WHERE SellerFulfillmentOrderId = 'MCF-1003'", "", null);
    // Items comes back as a JSON array text that includes the order's second item.
    assertTrue(order.get(0).startsWith("W-1003|Seattle|[") && order.get(0).contains("MCF-1003-2"), order.toString());
    assertEquals(List.of("RI-1001-1|Processed"), query("SELECT SellerReturnItemId, Status FROM OutboundReturnItems WHERE SellerFulfillmentOrderId = 'MCF-1001'", "", null));
    assertTrue(query("SELECT Items FROM InboundShipmentContentUpdatePreview WHERE InboundPlanId = 'wf-plan-1' AND ShipmentId = 'sh-plan-1'", "", null)
        .get(0).contains("SKU-TEAPOT"));
    // the restricted data token names the one order's path; the label is the payload itself
    assertEquals(List.of("NEW"), query("SELECT OrderStatus FROM DirectFulfillmentOrders WHERE PurchaseOrderNumber = 'DF0001'",
        ";Schema=VendorCentral;IncludeRestrictedData=true", null));
    assertEquals(List.of("PNG|WH1"), query("SELECT LabelFormat, ShipFromPartyId FROM VendorShippingLabels WHERE PurchaseOrderNumber = 'DF0001'",
        ";Schema=VendorCentral;IncludeRestrictedData=true", null));
    // the features API requires a marketplace: the connection's
    assertEquals(List.of("BLANK_BOX", "BLOCK_AMZL"), query("SELECT FeatureName FROM OutboundFeatures", "", null));
  }

  @Test
  void rowsNestedInArraysOfAPageAndInboundPagesByPaginationToken() throws Exception {
    List<String> sent = new ArrayList<>();
    List<String> items = query("SELECT PurchaseOrderNumber, ItemSequenceNumber, AmazonProductIdentifier, PurchaseOrderDate FROM VendorOrderItems",
        ";Schema=VendorCentral", sent);
    // Six item rows across the purchase orders, each carrying its order's number and date.
    assertEquals(6, items.size(), items.toString());
    assertTrue(items.contains("PO0003|2|B000000002|2026-11-08T00:00:00Z"), items.toString());
    sent.clear();
    assertEquals(List.of("FBA10003U000001|SKU-RED-MUG|12", "FBA10003U000002|SKU-BLUE-MUG|12", "FBA10003U000002|SKU-TEAPOT|6", "FBA10003U000003|SKU-TEAPOT|0"),
        query("SELECT BoxId, ItemMsku, ItemQuantity FROM InboundPlanBoxes WHERE InboundPlanId = 'wf-plan-3'", "", sent));
    // The second request carries the paginationToken from the first answer, and the list stops
    // after that page.
    assertEquals(List.of("/inbound/fba/2024-03-20/inboundPlans/wf-plan-3/boxes", "/inbound/fba/2024-03-20/inboundPlans/wf-plan-3/boxes?paginationToken=Mgo"), sent);
    // rows in an object of the answer take its values too: the shipment's for its items, the slots' expiry
    assertEquals(List.of("10000000000003|12|UPS"), query("SELECT OrderItemId, WeightValue, CarrierName FROM FBMShipments WHERE ShipmentId = 'mfn-ship-1'",
        ";IncludeRestrictedData=true", null));
    // ExpiresAt comes from the slots' object; the second slot's value starts with a four-digit
    // year beginning with 2.
    assertTrue(query("SELECT SlotId, ExpiresAt FROM InboundSelfShipAppointmentSlots WHERE InboundPlanId = 'wf-plan-1' AND ShipmentId = 'sh-plan-1'",
        "", null).get(1).matches("sl-2\\|2\\d{3}-.*"));
    // With no id in the WHERE, the table lists every order.
    assertEquals(List.of("MCF-1001", "MCF-1002", "MCF-1003"), query("SELECT SellerFulfillmentOrderId FROM OutboundFulfillmentOrders", "", null));
    // the tracking events of a package carry the package's values
    assertEquals(List.of("1Z0000000000000001|EVENT_101", "1Z0000000000000001|EVENT_301"),
        query("SELECT TrackingNumber, EventCode FROM OutboundPackageTracking WHERE PackageNumber = 1", "", null));
  }

  /**
   * The second box has no items, yet it gives one row with Quantity 0 and null item columns.
   */
  @Test
  void eachParentGivesItsNestedRowsOrOneRowOnAnyPage() throws Exception {
    // an item's row keeps its box's quantity (one box of ten teapots)
    assertEquals(List.of("FBA10001U000001|1|SKU-TEAPOT|10", "FBA10001U000009|0|null|null"),
        query("SELECT BoxId, Quantity, ItemMsku, ItemQuantity FROM InboundPlanBoxes WHERE InboundPlanId = 'wf-plan-1'", "", null));
  }

  @Test
  void anEmptyChildListGivesItsParentOneRowAnEmptySearchNone() throws Exception {
    // SKU-RED-MUG holds "issues": [], in the search's page and in its own answer
    assertTrue(query("SELECT SKU, Code FROM ListingsItemsIssues", "", null).contains("SKU-RED-MUG|null"));
    // The request for this SKU alone, answered with an empty issues list, also gives one row with
    // a null Code.
    assertEquals(List.of("SKU-RED-MUG|null"), query("SELECT SKU, Code FROM ListingsItemsIssues WHERE SKU = 'SKU-RED-MUG'", "", null));
    // A marketplace with no listings gives no rows at all, not a row of nulls.
    assertEquals(List.of(), query("SELECT SKU FROM ListingsItemsIssues WHERE MarketplaceId = 'A1F83G8C2ARO7P'", "", null));
  }

  @Test
  void anInOnTheSkuOfTheListingsViewsGoesOneRequestPerSku() throws Exception {
    for (String view : List.of("Issues", "Offers", "Summaries")) {
      List<String> sent = new ArrayList<>();
      assertEquals(List.of("SKU-BLUE-MUG", "SKU-TEAPOT"), query("SELECT SKU FROM ListingsItems" + view + " WHERE SKU IN ('SKU-BLUE-MUG', 'SKU-TEAPOT')", "", sent));
      // The replaceAll keeps only the last path segment, without its query string. The result
      // shows two requests, one per SKU, in the order of the IN list.
      assertEquals(List.of("SKU-BLUE-MUG", "SKU-TEAPOT"), sent.stream().map(s -> s.replaceAll(".*/|\\?.*", "")).toList(), view);
    }
  }

  @Test
  void singleItemsAndSchemaFilesFitTheAnswers() throws Exception {
    // one preview by its id is the answer itself; one SKU of a feature sits under payload/skuInfo beside isEligible
    assertEquals(List.of("cu-1"), query("SELECT ContentUpdatePreviewId FROM InboundShipmentContentUpdatePreview"
        + " WHERE InboundPlanId = 'wf-plan-1' AND ShipmentId = 'sh-plan-1' AND ContentUpdatePreviewId = 'cu-1'", "", null));
    // FnSku and SellerEligible come from the single SKU's answer for the named feature.
    assertEquals(List.of("X000000001|true"), query("SELECT FnSku, SellerEligible FROM OutboundFeatures WHERE FeatureName = 'BLANK_BOX'"
        + " AND SellerSku = 'SKU-RED-MUG'", "", null));
    // the tracking call takes no status: Status is the answer's summary/status
    String tracking = "SELECT EventCode, Status FROM ShippingTracking WHERE TrackingId = 'TBA000000000001' AND CarrierId = 'AMZN_US'";
    assertEquals(List.of("PickupDone|Delivered", "Delivered|Delivered"), query(tracking, "", null));
    // Status is not sent, so 'Lost' is checked on the rows and none match.
    assertEquals(List.of(), query(tracking + " AND Status = 'Lost'", "", null));
    // StartDateTime >= is sent as a lower bound, and the red mug falls outside it.
    assertEquals(List.of("SKU-BLUE-MUG", "SKU-TEAPOT"), query("SELECT SellerSKU FROM InventorySupply WHERE GranularityType = 'Marketplace'"
        + " AND GranularityId = 'ATVPDKIKX0DER' AND StartDateTime >= '2026-10-05'", "", null));
    // startDateTime is a lower bound: a '<' is not sent as one
    List<String> sent = new ArrayList<>();
    query("SELECT SellerSKU FROM InventorySupply WHERE GranularityType = 'Marketplace' AND GranularityId = 'ATVPDKIKX0DER'"
        + " AND StartDateTime < '2026-10-15'", "", sent);
    assertFalse(sent.get(0).contains("startDateTime"), sent.get(0));
  }

  /**
   * The call by id returns feed 50001 whatever the type asked for, so FeedType is checked on that
   * row, and the result is empty.
   */
  @Test
  void oneItemsCallIsCheckedAgainstTheWholeWhere() throws Exception {
    // feed 50001 is POST_PRODUCT_DATA: the call by its id takes no feed type
    assertEquals(List.of(), query("SELECT FeedId FROM Feeds WHERE FeedId = '50001' AND FeedType = 'POST_INVENTORY_AVAILABILITY_DATA'", "", null));
  }

  @Test
  void aValueOfAnotherPathIsNoListFilter() throws Exception {
    List<String> sent = new ArrayList<>();
    assertEquals(List.of(), query("SELECT FeatureName FROM OutboundFeatures WHERE SellerSku = 'SKU-NONE'", "", sent));
    // SellerSku belongs to another path, so it is not sent as a list filter, and no feature row
    // carries SKU-NONE.
    assertFalse(sent.get(0).contains("sellerSku"), sent.get(0));
  }

  @Test
  void theProductTypeSearchGetsNoOptionsOfTheFetchByName() throws Exception {
    List<String> sent = new ArrayList<>();
    assertEquals(3, query("SELECT Name FROM DefinitionsProductType", "", sent).size());
    // The search request carries neither productTypeVersion nor requirements.
    assertFalse(sent.get(0).matches(".*(productTypeVersion|requirements).*"), sent.get(0));
  }

  @Test
  void aPostedBooleanIsJson() throws Exception {
    // IsAmazonFulfilled = true goes into the posted body as a JSON boolean, and the estimate's
    // rows include FBAFees.
    assertTrue(query("SELECT FeeType FROM FeesEstimate WHERE IdType = 'ASIN' AND IdValue = 'B000000001' AND Identifier = 'e1'"
        + " AND ListingPriceAmount = 10 AND ListingPriceCurrencyCode = 'USD' AND IsAmazonFulfilled = true", "", null).contains("FBAFees"));
  }

  @Test
  void orderItemsAreReadPerOrderAndCarryLastUpdateDateToOrders() throws Exception {
    List<String> sent = new ArrayList<>();
    // With no order named, the orders list is read first, then each order's items with a request
    // of its own.
    assertEquals(4, query("SELECT OrderItemId FROM OrderItems", "", sent).size());
    assertTrue(sent.contains("/orders/v0/orders/111-0000002-0000002/orderItems"), sent.toString());
    sent.clear();
    assertEquals(List.of("111-0000002-0000002|10000000000003"),
        query("SELECT AmazonOrderId, OrderItemId FROM OrderItems WHERE AmazonOrderId = '111-0000002-0000002'", "", sent));
    // A named order skips the orders list: one orderItems request is enough.
    assertEquals(1, sent.size(), sent.toString());
    sent.clear();
    assertEquals(List.of("111-0000003-0000003|10000000000004|2026-11-03T09:15:00Z"), query(
        "SELECT AmazonOrderId, OrderItemId, LastUpdateDate FROM OrderItems WHERE LastUpdateDate >= '2026-11-01'", "", sent));
    // LastUpdateDate on OrderItems is sent to the orders list as LastUpdatedAfter. That list then
    // leads to one orderItems request for the single matching order, two requests in all.
    assertTrue(only(sent, "/orders/v0/orders?").contains("LastUpdatedAfter=2026-11-01T00:00:00"), sent.toString());
    assertEquals(2, sent.size(), sent.toString());
  }

  @Test
  void orderItemsOfNamedOrdersAreNarrowedByLastUpdateDateThroughOrders() throws Exception {
    List<String> sent = new ArrayList<>();
    String sql = "SELECT OrderItemId, LastUpdateDate FROM OrderItems WHERE AmazonOrderId = '111-0000001-0000001' AND LastUpdateDate >= ";
    assertEquals(List.of(), query(sql + "'2099-01-01'", "", sent));
    // The 2099 bound goes to the orders list together with the named id; no order comes back, so
    // there are no items.
    assertTrue(sent.get(0).contains("AmazonOrderIds=111-0000001-0000001") && sent.get(0).contains("LastUpdatedAfter=2099"), sent.toString());
    assertEquals(List.of("10000000000001|2026-10-02T08:00:00Z", "10000000000002|2026-10-02T08:00:00Z"), query(sql + "'2026-01-01'", "", sent));
    // sent was not cleared, so it holds the requests of both queries; none of their orderItems
    // requests carries a query string.
    assertTrue(sent.stream().noneMatch(s -> s.contains("orderItems?")), sent.toString());
  }

  @Test
  void subscriptionsPerNotificationTypeAndInboundItemsPerPlan() throws Exception {
    List<String> sent = new ArrayList<>();
    assertEquals(List.of("ANY_OFFER_CHANGED|sub-1", "ORDER_CHANGE|sub-2"),
        query("SELECT NotificationType, SubscriptionId FROM Subscriptions ORDER BY NotificationType", "", sent));
    // Subscriptions are read with one request per notification type, more than two requests in
    // all.
    assertTrue(sent.contains("/notifications/v1/subscriptions/ORDER_CHANGE") && sent.size() > 2, sent.toString());
    sent.clear();
    List<String> items = query("SELECT InboundPlanId, Msku FROM InboundPlanItems", "", sent);
    // Nine items come from all the plans, with an items request per plan.
    assertEquals(9, items.size(), items.toString());
    assertTrue(items.contains("wf-plan-1|SKU-TEAPOT") && items.contains("wf-plan-5|SKU-BLUE-MUG"), items.toString());
    assertTrue(sent.contains("/inbound/fba/2024-03-20/inboundPlans/wf-plan-1/items"), sent.toString());
  }

  @Test
  void transactionsAskForAWindowOfAtMost179Days() throws Exception {
    List<String> sent = new ArrayList<>();
    assertEquals(List.of("T-2", "T-3"), query("SELECT TransactionId FROM Transactions WHERE PostedDate >= '2026-10-10'", "", sent));
    // A lone lower bound gives a window of 179 days starting at that date.
    assertEquals(179, windowDays(sent.get(0)));
    assertTrue(sent.get(0).contains("postedAfter=2026-10-10T00:00:00"), sent.get(0));
    sent.clear();
    assertEquals(List.of("T-1"), query("SELECT TransactionId FROM Transactions WHERE PostedDate < '2026-10-10'", "", sent));
    // A lone upper bound also gives a window of 179 days.
    assertEquals(179, windowDays(sent.get(0)));
    sent.clear();
    // a longer range goes as windows of at most 179 days
    assertEquals(List.of("T-4", "T-5", "T-6", "T-7", "T-1", "T-2", "T-3"),
        query("SELECT TransactionId FROM Transactions WHERE PostedDate >= '2026-01-01' AND PostedDate < '2026-12-10'", "", sent));
    // 2026-01-01 to 2026-12-10 is 343 days, split as 179 + 164. Each window appears twice in sent,
    // so each one took two requests.
    assertEquals(List.of(179L, 179L, 164L, 164L), sent.stream().map(RestrictionFilterTest::windowDays).toList());
    sent.clear();
    assertEquals(List.of("FEG-4", "FEG-5", "FEG-6"), query("SELECT FinancialEventGroupId FROM FinancialEventGroups"
        + " WHERE FinancialEventGroupStartDate < '2026-07-01'", "", sent));
    // The strict < goes as FinancialEventGroupStartedBefore on the same date.
    assertTrue(sent.get(0).contains("FinancialEventGroupStartedBefore=2026-07-01T00:00:00"), sent.get(0));
    // a >= on the end date starts no window: each group once
    assertEquals(List.of("FEG-1", "FEG-2", "FEG-6"), query("SELECT FinancialEventGroupId FROM FinancialEventGroups"
        + " WHERE FinancialEventGroupEndDate >= '2026-06-01' AND FinancialEventGroupStartDate < '2026-12-10'", "", null));
  }

  @Test
  void theOrderOfAndedDatesDoesNotChangeTheGroups() throws Exception {
    // The same conditions as the last query of the previous test, written in the other order, give
    // the same three groups.
    assertEquals(List.of("FEG-1", "FEG-2", "FEG-6"), query("SELECT FinancialEventGroupId FROM FinancialEventGroups"
        + " WHERE FinancialEventGroupStartDate < '2026-12-10' AND FinancialEventGroupEndDate >= '2026-06-01'", "", null));
  }

  static long windowDays(String call) {
    Matcher after = Pattern.compile("postedAfter=([^&]+)").matcher(call);
    Matcher before = Pattern.compile("postedBefore=([^&]+)").matcher(call);
    assertTrue(after.find() && before.find(), call);
    // Counts the whole days between postedAfter and postedBefore; a request lacking either one
    // fails the assertion.
    return Duration.between(parse(after.group(1)), parse(before.group(1))).toDays();
  }

  static OffsetDateTime parse(String text) {
    // Turns a trailing offset such as +0000 into +00:00 so OffsetDateTime can parse it; a value
    // ending in Z or already holding the colon is unchanged.
    return OffsetDateTime.parse(text.replaceAll("([+-]\\d{2})(\\d{2})$", "$1:$2"));
  }

  @Test
  void conditionsUnderOrAndUnfilterableColumnsStayLocal() throws Exception {
    List<String> sent = new ArrayList<>();
    assertEquals(List.of("111-0000001-0000001", "111-0000003-0000003"), query("SELECT AmazonOrderId FROM Orders"
        + " WHERE OrderStatus = 'Shipped' OR FulfillmentChannel = 'AFN' ORDER BY AmazonOrderId", "", sent));
    // Under OR, neither condition is sent, and both are checked on the rows.
    assertTrue(sent.stream().noneMatch(s -> s.contains("OrderStatuses") || s.contains("FulfillmentChannels")), sent.toString());
    sent.clear();
    assertEquals(List.of("111-0000002-0000002"), query("SELECT AmazonOrderId FROM Orders WHERE ShippingAddressCity IS NULL"
        + " AND OrderTotalAmount < 20", "", sent));
    // IS NULL and the OrderTotalAmount comparison are evaluated on the returned rows, so
    // OrderTotal is missing from the request.
    assertFalse(sent.get(0).contains("OrderTotal"), sent.get(0));
  }

  @Test
  void keyValuesGoOneRequestEachAndAnUnknownKeyGivesNoRows() throws Exception {
    List<String> sent = new ArrayList<>();
    assertEquals(3, query("SELECT OrderItemId FROM OrderItems WHERE AmazonOrderId IN ('111-0000001-0000001', '111-0000002-0000002', 'none')", "", sent).size());
    // Three key values give three requests, including one for 'none', which adds no rows.
    assertEquals(3, sent.size(), sent.toString());
    assertTrue(sent.contains("/orders/v0/orders/none/orderItems"), sent.toString());
  }

  @Test
  void aDateWindowTableRefusesDatesUnderOr() {
    SQLException e = assertThrows(SQLException.class, () -> query("SELECT TransactionId FROM Transactions"
        + " WHERE PostedDate >= '2026-10-10' OR TransactionStatus = 'DEFERRED'", "", null));
    // A date condition under OR cannot become a single window, so the statement fails.
    assertTrue(e.getMessage().contains("Cannot process the datetime range"), e.getMessage());
  }

  @Test
  void orderItemsTakeNoLastUpdateDateUnderOrIntoOrders() throws Exception {
    // With the dates under OR, no bound is sent to the orders list, and both ranges are checked on
    // the item rows.
    assertEquals(List.of("10000000000001", "10000000000002", "10000000000004"), query("SELECT OrderItemId FROM OrderItems"
        + " WHERE LastUpdateDate < '2026-10-03' OR LastUpdateDate >= '2026-11-01'", "", null));
  }

  @Test
  void anEndDateLowerBoundAloneTakesTheDefaultWindow() throws Exception {
    List<String> groups = query("SELECT FinancialEventGroupId FROM FinancialEventGroups WHERE FinancialEventGroupEndDate > '2026-06-15'", "", null);
    // Only a subset is checked, because which groups fall inside the default window is not pinned
    // down here.
    assertTrue(List.of("FEG-1", "FEG-2", "FEG-6").containsAll(groups), groups.toString());
  }
}
