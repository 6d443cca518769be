/*
 * Drives the provider's request layer directly. One MarketplaceStub, seeded from a JSON string,
 * serves every test of the class, and service() builds an ItemOperations whose connection's URL
 * property points at the stub. query() installs a fresh Request as "OpSettings" and calls
 * queryOperation with an AmazonRequest and an input item. That item comes from input(), which
 * carries the target URL, the token and a region. Requests are addressed to the public host and
 * redirected to the stub, so every test works against the same seeded tokens, orders and listings.
 */
package DalroTro;

import static org.junit.jupiter.api.Assertions.*;

import DalroTro.stubs.MarketplaceStub;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

// The request layer against the stand-in, run as the provider runs it (ServiceContext.queryOperation with an
// "OpSettings" Request): the URL redirect, paging by next tokens, path parameters, restricted-data and grantless
// tokens, token refresh, and API errors as exceptions with the API's message.
class AmazonRequestTest {
  /**
   * Requests name this host; redirect swaps scheme and host for the URL property and keeps the
   * path and the still-encoded query, as the first test checks.
   */
  static final String HOST = "https://sellingpartnerapi-na.amazon.com";
  /**
   * pageSize 2 splits the three orders and the three listings items into a page of two and a page
   * of one. tokenLifetime 3 is the lifetime the refresh test waits out. The client id, secret and
   * refresh token match the values the OAuth tests send.
   */
  static final String SEED = "{\"sellerId\":\"S1\",\"tokenLifetime\":3,\"pageSize\":2,\"accessTokens\":[\"Atza|static\"],"
      + "\"clients\":[{\"clientId\":\"cid\",\"clientSecret\":\"secret\",\"refreshTokens\":[\"Atzr|r1\"]}],"
      + "\"orders\":[" + order(1, "Shipped") + "," + order(2, "Unshipped") + "," + order(3, "Shipped") + "],"
      + "\"reports\":[{\"reportId\":\"60001\",\"reportType\":\"GET_X\"}],"
      + "\"listingsItems\":[{\"sku\":\"A\",\"summaries\":[{\"asin\":\"B1\"}],\"attributes\":{\"item_name\":[{\"value\":\"Mug\"}]}},{\"sku\":\"B\"},{\"sku\":\"C\"}],"
      + "\"reportDocuments\":[{\"reportDocumentId\":\"D1\",\"compressionAlgorithm\":\"GZIP\",\"content\":\"sku\\tqty\\nA\\t7\\n\"}],"
      + "\"destinations\":[{\"destinationId\":\"d1\",\"name\":\"queue\"}]}";
  /**
   * Shared by all tests; started once before any of them runs and stopped after all.
   */
  static MarketplaceStub stub;

  /**
   * Builds one seeded order whose fields vary with n: for order 1 the total is "1.50" and the city
   * "City1".
   */
  static String order(int n, String status) {
    return "{\"AmazonOrderId\":\"O" + n + "\",\"PurchaseDate\":\"2026-10-0" + n + "T00:00:00Z\",\"OrderStatus\":\"" + status
        + "\",\"MarketplaceId\":\"ATVPDKIKX0DER\",\"OrderTotal\":{\"Amount\":\"" + n + ".50\"},"
        + "\"ShippingAddress\":{\"City\":\"City" + n + "\"},\"BuyerInfo\":{\"BuyerEmail\":\"b" + n + "@example.com\"},\"OrderItems\":[]}";
  }

  @BeforeAll
  static void start() throws Exception {
    stub = MarketplaceStub.start(0, SEED);
  }

  @AfterAll
  static void stop() {
    stub.stop();
  }

  /** The runtime's ServiceContext with a connection that sends every request to the stand-in. */
  static ItemOperations service(String... properties) throws ProviderException {
    ConnectionSettings settings = new ConnectionSettings();
    settings.set("URL", "http://127.0.0.1:" + stub.getPort());
    // Properties are name, value pairs, so an odd count fails on the missing value; a later "URL"
    // pair replaces the stub address, as the unreachable-host check relies on.
    for (int i = 0; i < properties.length; i += 2) settings.set(properties[i], properties[i + 1]);
    ItemOperations service = new ItemOperations(new ExecutionContext(null, null, null, (context, item) -> { }));
    // The connection is stored under "connection", where the refresh test reads it back as a
    // ProviderConnection.
    service.setObject("connection", new AmazonMarketplaceConnection(settings));
    return service;
  }

  static ConnectionSettings[] query(ItemOperations service, ConnectionSettings input, String dataPath) throws ProviderException {
    return query(service, input, dataPath, null);
  }

  /**
   * A new Request replaces "OpSettings" on every call, so a format, root path or column map set by
   * an earlier call does not carry over; the table name may be null.
   */
  static ConnectionSettings[] query(ItemOperations service, ConnectionSettings input, String dataPath, String table) throws ProviderException {
    Request reading = new Request();
    reading.setDataPath(dataPath);
    reading.setTableName(table);
    service.setObject("OpSettings", reading);
    return service.queryOperation(new AmazonRequest(), input);
  }

  /**
   * createItem gives the item that queryOperation reads its request from and writes back into,
   * such as the next-page token; a null token is allowed and leads to the missing-token error.
   */
  static ConnectionSettings input(ItemOperations service, String url, String token) {
    ConnectionSettings input = service.createItem();
    input.set("url", url);
    input.set("token", token);
    input.set("Region", "us-east-1");
    return input;
  }

  @Test
  void ordersComeFromTheStandInPageByPageThroughTheUrlProperty() throws Exception {
    assertEquals("http://127.0.0.1:9/orders/v0/orders?a=b%20c", BaseRequest.redirect(HOST + "/orders/v0/orders?a=b%20c", "http://127.0.0.1:9"));
    ItemOperations service = service();
    List<String> ids = new ArrayList<>();
    String url = HOST + "/orders/v0/orders?MarketplaceIds=ATVPDKIKX0DER&CreatedAfter=2026-01-01T00%3A00%3A00Z";
    ConnectionSettings first = null;
    // Follows next tokens until none is returned, capped at five pages; with pageSize 2 the first
    // page holds O1 and O2, and the second holds O3 with no token.
    for (int page = 0; url != null && page < 5; page++) {
      ConnectionSettings input = input(service, url, "Atza|static");
      // Where the next token sits in the response; queryOperation stores the token it finds in the
      // input as "rows@next".
      input.set("pagetokenpath", "/payload/NextToken");
      for (ConnectionSettings row : query(service, input, "/json/payload/Orders")) {
        ids.add(row.get("AmazonOrderId"));
        if (first == null) first = row;
      }
      // The follow-up URL carries only the URL-encoded NextToken as its query.
      url = input.get("rows@next") == null ? null : HOST + "/orders/v0/orders?NextToken=" + ConfigReader.urlEncode(input.get("rows@next"));
    }
    assertEquals(List.of("O1", "O2", "O3"), ids);
    // Nested objects become dot-joined column names.
    assertEquals("1.50", first.get("OrderTotal.Amount"));
    assertNull(first.get("ShippingAddress.City"), "restricted fields need a restricted-data token");
  }

  @Test
  void pathParametersAndDataPathAlternativesPickTheRows() throws Exception {
    ItemOperations service = service();
    ConnectionSettings input = input(service, HOST + "/reports/2021-06-30/reports", "Atza|static");
    // Parameter names and values are parallel lists paired by index; the reportId value picks the
    // one seeded report, read from "/json" as a single row.
    input.set("requestparametername", List.of("reportId"));
    input.set("requestparametervalue", List.of("60001"));
    assertEquals("GET_X", query(service, input, "/json")[0].get("reportType"));

    ConnectionSettings search = input(service, HOST + "/listings/2021-08-01/items/S1?marketplaceIds=ATVPDKIKX0DER", "Atza|static");
    search.set("pagetokenpath", "pagination/nextToken");
    // Comma-separated data paths are tried as alternatives: a search response has an items array,
    // while a single-SKU response has none and falls back to "/json".
    ConnectionSettings[] rows = query(service, search, "/json/items,/json");
    // Three seeded listings at two per page give two rows plus a next token.
    assertEquals(2, rows.length);
    // An array-valued field comes back as its JSON text.
    assertEquals("[{\"asin\":\"B1\"}]", rows[0].get("summaries"));
    assertNotNull(search.get("rows@next"));
    rows = query(service, input(service, HOST + "/listings/2021-08-01/items/S1/C?marketplaceIds=ATVPDKIKX0DER", "Atza|static"), "/json/items,/json");
    assertEquals("C", rows[0].get("sku"));
    String attributes = HOST + "/listings/2021-08-01/items/S1/A?marketplaceIds=ATVPDKIKX0DER&includedData=attributes";
    // With the ListingsItemsAttributes table name, nested attribute names join with a slash
    // instead of a dot.
    assertEquals("[{\"value\":\"Mug\"}]", query(service, input(service, attributes, "Atza|static"), "/json", "ListingsItemsAttributes")[0].get("attributes/item_name"));
  }

  @Test
  void aGzipDocumentIsDecodedWhenTheRequestAsksForGzip() throws Exception {
    ItemOperations service = service();
    // The document's metadata gives the download address, which points at the stub.
    String url = query(service, input(service, HOST + "/reports/2021-06-30/documents/D1", "Atza|static"), "/json")[0].get("url");
    ConnectionSettings download = input(service, url, null);
    // The download is unsigned and, asked for GZIP, is decompressed before parsing.
    download.set("noSignature", "true");
    download.set("compressionAlgorithm", "GZIP");
    Request reading = new Request();
    reading.setFormat(RequestType.CSV);
    service.setObject("OpSettings", reading);
    AmazonRequest request = new AmazonRequest();
    // The seeded content is tab-separated with a header line, so "sku\tqty" then "A\t7" gives one
    // row with sku A and qty 7.
    CsvSettings tsv = new CsvSettings();
    tsv.delimiter = '\t';
    request.setPayload(tsv);
    ConnectionSettings[] rows = service.queryOperation(request, download);
    assertEquals("A", rows[0].get("sku"));
    assertEquals("7", rows[0].get("qty"));
  }

  @Test
  void restrictedDataAndGrantlessTokensOpenWhatTheOrdinaryTokenCannot() throws Exception {
    ItemOperations service = service();
    ConnectionSettings rdt = input(service, HOST + "/tokens/2021-03-01/restrictedDataToken", "Atza|static");
    rdt.set("requesttype", "POST");
    // JsonBuilder paths start at /json and use [0] to create arrays, giving a body with one
    // restricted resource that names one data element.
    JsonBuilder body = new JsonBuilder();
    body.set("/json/restrictedResources[0]/path", "/orders/v0/orders", JsonValueType.STRING);
    body.set("/json/restrictedResources[0]/method", "GET", JsonValueType.STRING);
    body.set("/json/restrictedResources[0]/dataElements[0]", "shippingAddress", JsonValueType.STRING);
    rdt.set("postdata", body.toString());
    Request reading = new Request();
    // The token response is read as a JSON stream, and its payload object becomes the single row.
    reading.setFormat(RequestType.JSON_STREAM);
    reading.setRootPath("/json");
    reading.setDataPath("/json/payload");
    service.setObject("OpSettings", reading);
    ConnectionSettings token = service.queryOperation(new AmazonRequest(), rdt)[0];
    // The lifetime comes from the seed's tokenLifetime.
    assertEquals("3", token.get("expiresIn"));

    String orders = HOST + "/orders/v0/orders?MarketplaceIds=ATVPDKIKX0DER&CreatedAfter=2026-01-01";
    ConnectionSettings first = query(service, input(service, orders, token.get("restrictedDataToken")), "/json/payload/Orders")[0];
    assertEquals("City1", first.get("ShippingAddress.City"));
    assertNull(first.get("BuyerInfo.BuyerEmail"), "only the data elements the token names");
    // A restricted-data token opens only the resource it names, so the reports call is refused
    // with the API's code and message joined by a colon.
    ProviderException refused = assertThrows(ProviderException.class, () ->
        query(service, input(service, HOST + "/reports/2021-06-30/reports?reportTypes=GET_X", token.get("restrictedDataToken")), "/json/reports"));
    assertEquals("Unauthorized: Access to requested resource is denied.", refused.getMessage());

    // A client-credentials grant for the notifications scope, sent form-encoded and unsigned; the
    // id and secret match the seeded client.
    ConnectionSettings grant = input(service, "https://api.amazon.com/auth/o2/token", null);
    grant.set("requesttype", "post");
    grant.set("contenttype", "application/x-www-form-urlencoded");
    grant.set("noSignature", "true");
    grant.set("postdata", "client_id=cid&client_secret=secret&grant_type=client_credentials&scope=sellingpartnerapi::notifications");
    Request mapped = new Request();
    mapped.setRootPath("/json");
    // Maps the token response's access_token field to the column accesstoken.
    mapped.mapColumn("accesstoken", "/access_token");
    service.setObject("OpSettings", mapped);
    String grantless = service.queryOperation(new AmazonRequest(), grant)[0].get("accesstoken");
    assertEquals("queue", query(service, input(service, HOST + "/notifications/v1/destinations", grantless), "/json/payload")[0].get("name"));
    // The ordinary token is refused for destinations, which only the grantless token opens.
    assertThrows(ProviderException.class, () -> query(service, input(service, HOST + "/notifications/v1/destinations", "Atza|static"), "/json/payload"));
  }

  @Test
  void refreshGetsAndRenewsTheAccessTokenAndAWrongSecretFailsWithTheServersMessage() throws Exception {
    // GETANDREFRESH with a refresh token and client credentials that match the seed, so
    // applyConnectionSettings can obtain an access token.
    ItemOperations service = service("InitiateOAuth", "GETANDREFRESH", "OAuthRefreshToken", "Atzr|r1", "OAuthClientId", "cid", "OAuthClientSecret", "secret");
    ProviderConnection connection = (ProviderConnection) service.getObject("connection");
    ConnectionSettings settings = new ConnectionSettings();
    // applyConnectionSettings writes the access token it obtains into settings under "token".
    new OAuthHandlerBase().applyConnectionSettings(service, connection, settings);
    String first = settings.get("token");
    String reports = HOST + "/reports/2021-06-30/reports?reportTypes=GET_X";
    assertEquals(1, query(service, input(service, reports, first), "/json/reports").length);
    // 3100 ms outlasts the three-second lifetime set by the seed.
    Thread.sleep(3100);
    ProviderException expired = assertThrows(ProviderException.class, () -> query(service, input(service, reports, first), "/json/reports"));
    // An expired token surfaces as the code accesstokenexpired rather than the generic "api" code.
    assertEquals("accesstokenexpired", expired.getCode());
    // Calling again after expiry yields a new token, different from the first, which the API
    // accepts.
    new OAuthHandlerBase().applyConnectionSettings(service, connection, settings);
    assertNotEquals(first, settings.get("token"));
    assertEquals(1, query(service, input(service, reports, settings.get("token")), "/json/reports").length);

    // The secret "nope" differs from the seeded one, so the token endpoint's error and description
    // become the exception message.
    ItemOperations wrong = service("InitiateOAuth", "REFRESH", "OAuthRefreshToken", "Atzr|r1", "OAuthClientId", "cid", "OAuthClientSecret", "nope");
    ProviderException refused = assertThrows(ProviderException.class, () ->
        new OAuthHandlerBase().applyConnectionSettings(wrong, (ProviderConnection) wrong.getObject("connection"), new ConnectionSettings()));
    assertEquals("invalid_client: Client authentication failed", refused.getMessage());
  }

  @Test
  void errorStatusesBecomeExceptionsWithTheApisMessage() throws Exception {
    ItemOperations service = service();
    // Orders without MarketplaceIds fail with code "api", and the API's error code and message are
    // joined by a colon.
    ProviderException invalid = assertThrows(ProviderException.class, () ->
        query(service, input(service, HOST + "/orders/v0/orders?CreatedAfter=2026-01-01", "Atza|static"), "/json/payload/Orders"));
    assertEquals("api", invalid.getCode());
    assertEquals("InvalidInput: MarketplaceIds is required.", invalid.getMessage());
    ProviderException missing = assertThrows(ProviderException.class, () ->
        query(service, input(service, HOST + "/orders/v0/orders/O9", "Atza|static"), "/json/payload"));
    assertEquals("notfound", missing.getCode());
    // A null token yields this fixed message.
    assertEquals("You must provide the OAuth access token. Refer to the help documentation to obtain the access token.",
        assertThrows(ProviderException.class, () -> query(service, input(service, HOST + "/orders/v0/orders", null), "/json")).getMessage());
    // a request that fails names the address it was sent to
    int closed;
    // Binding port 0 gets a free port, and closing the socket leaves it with no listener, so the
    // request fails; the message names the redirected address, not the public host.
    try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
      closed = socket.getLocalPort();
    }
    ItemOperations unreachable = service("URL", "http://127.0.0.1:" + closed);
    String failed = assertThrows(ProviderException.class, () -> query(unreachable, input(unreachable, HOST + "/orders/v0/orders", "Atza|static"), "/json")).getMessage();
    assertTrue(failed.startsWith("The request to http://127.0.0.1:" + closed + "/orders/v0/orders failed"), failed);
  }

  @Test
  void marketplacesResolveToTheirHostsIdsAndRegions() throws Exception {
    // Marketplace names match regardless of case, and the true flag selects the sandbox host.
    assertEquals("https://sellingpartnerapi-eu.amazon.com", MarketplaceResolver.lookupHost("Germany", false));
    assertEquals("https://sandbox.sellingpartnerapi-fe.amazon.com", MarketplaceResolver.lookupHost("japan", true));
    assertEquals("ATVPDKIKX0DER", MarketplaceResolver.lookupMarketplaceId("United States", false));
    assertEquals("us-west-2", MarketplaceResolver.lookupRegion("Australia"));
    assertEquals("vendorcentral.amazon.co.uk", MarketplaceResolver.lookupVendorCentralHost("United Kingdom"));
    assertEquals("sellercentral-europe.amazon.com", MarketplaceResolver.lookupSellerCentralHost("France"));
    // An unknown name throws a ProviderException whose message starts with that name.
    assertTrue(assertThrows(ProviderException.class, () -> MarketplaceResolver.lookupRegion("Atlantis")).getMessage().startsWith("Unknown Marketplace 'Atlantis'"));
  }

  @Test
  void signingFollowsSignatureVersion4() throws Exception {
    // Only X-Amz-Date is given; the host header is taken from the URL, and both appear lowercased
    // and sorted in SignedHeaders.
    java.util.Map<String, String> headers = new java.util.LinkedHashMap<>();
    headers.put("X-Amz-Date", "20150830T123600Z");
    // The fixed key, date, region and empty body make the signature reproducible, so any change to
    // the canonical request or key derivation changes the expected hex value.
    assertEquals("AWS4-HMAC-SHA256 Credential=AKIDEXAMPLE/20150830/us-east-1/service/aws4_request, SignedHeaders=host;x-amz-date, "
        + "Signature=5fa00fa31553b73ebf1942676e86291e8372ff2a2260956d9b8aae1d763fbf31",
        RequestSigner.sign("service", "AKIDEXAMPLE", "wJalrXUtnFEMI/K7MDENG+bPxRfiCYEXAMPLEKEY", DateTime.parse("2015-08-30T12:36:00Z"),
            "us-east-1", "GET", "https://example.amazonaws.com/", headers, ""));
  }
}
