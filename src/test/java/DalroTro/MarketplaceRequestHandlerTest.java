/*
 * Checks which token requests MarketplaceRequestHandler makes around a data call. SQL runs through
 * RestrictionFilterTest.query against the stub from StandIn.start, and the sent list records the
 * request paths in order. Restricted columns bring a restricted-data token call only with
 * IncludeRestrictedData, and destinations bring a grantless token call. A refresh token or an
 * OAuth verifier alone yields an access token. API error statuses come back as SQLException
 * messages.
 */
package DalroTro;

import static org.junit.jupiter.api.Assertions.*;

import DalroTro.stubs.MarketplaceStub;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

// The tokens MarketplaceRequestHandler sends with its requests (access, restricted-data, grantless, refreshed) and the API's errors.
class MarketplaceRequestHandlerTest {
  static final String TOKEN = ";OAuthAccessToken=Atza|local-access-token";
  static final String CLIENT = ";OAuthClientId=amzn1.application-oa2-client.local;AppId=local-app";
  static MarketplaceStub stub;

  @BeforeAll
  static void start() throws Exception {
    stub = StandIn.start();
  }

  @AfterAll
  static void stop() {
    stub.stop();
  }

  @Test
  void restrictedFieldsComeWithARestrictedDataToken() throws Exception {
    String sql = "SELECT AmazonOrderId, ShippingAddressCity FROM Orders WHERE AmazonOrderId = '111-0000001-0000001'";
    List<String> sent = new ArrayList<>();
    assertEquals(List.of("111-0000001-0000001|Seattle"), RestrictionFilterTest.query(stub, sql, TOKEN + ";IncludeRestrictedData=true", sent));
    // The restricted-data token is fetched before the orders call.
    assertEquals("/tokens/2021-03-01/restrictedDataToken", sent.get(0));
    // Without IncludeRestrictedData, the restricted city comes back null but the row is still
    // returned.
    assertEquals(List.of("111-0000001-0000001|null"), RestrictionFilterTest.query(stub, sql, TOKEN, null));
  }

  @Test
  void destinationsUseTheGrantlessToken() throws Exception {
    List<String> sent = new ArrayList<>();
    assertEquals(List.of("dest-1|Orders queue"), RestrictionFilterTest.query(stub, "SELECT DestinationId, Name FROM Destinations",
        TOKEN + CLIENT + ";OAuthClientSecret=local-secret", sent));
    // The grantless token needs the client id and secret, and it is fetched from the auth token
    // path before the destinations call.
    assertEquals(List.of("/auth/o2/token", "/notifications/v1/destinations"), sent);
  }

  @Test
  void aRefreshTokenAloneGetsTheAccessToken() throws Exception {
    String refresh = CLIENT + ";InitiateOAuth=GETANDREFRESH;OAuthRefreshToken=Atzr|local-refresh-token";
    List<String> sent = new ArrayList<>();
    // The refresh token is traded first, so the token path is the first request sent.
    assertEquals(3, RestrictionFilterTest.query(stub, "SELECT AmazonOrderId FROM Orders", refresh + ";OAuthClientSecret=local-secret", sent).size());
    assertEquals("/auth/o2/token", sent.get(0));
    SQLException e = assertThrows(SQLException.class,
        () -> RestrictionFilterTest.query(stub, "SELECT AmazonOrderId FROM Orders", refresh + ";OAuthClientSecret=wrong", null));
    assertTrue(e.getMessage().contains("Client authentication failed"), e.getMessage());
    // without a refresh token GETANDREFRESH trades OAuthVerifier; the next connection reads the tokens from OAuthSettingsLocation
    Path file = Files.createTempDirectory("oauth").resolve("OAuthSettings.txt");
    // OAuthSettingsLocation is the file where the tokens got from the verifier are saved.
    String verifier = CLIENT + ";OAuthClientSecret=local-secret;InitiateOAuth=GETANDREFRESH;OAuthVerifier=local-authorization-code;OAuthSettingsLocation=" + file;
    sent.clear();
    assertEquals(3, RestrictionFilterTest.query(stub, "SELECT AmazonOrderId FROM Orders", verifier, sent).size());
    assertEquals("/auth/o2/token", sent.get(0));
    assertTrue(Files.readString(file).contains("\"OAuthRefreshToken\":\"Atzr|"), Files.readString(file));
    sent.clear();
    // The same connection string again reads the saved tokens, so no token request is sent even
    // though OAuthVerifier is still given.
    assertEquals(3, RestrictionFilterTest.query(stub, "SELECT AmazonOrderId FROM Orders", verifier, sent).size());
    assertFalse(sent.contains("/auth/o2/token"), sent.toString());
  }

  @Test
  void anErrorStatusOfTheApiGivesItsMessage() {
    // The conditions make postedAfter later than postedBefore, and the API's own error text
    // reaches the SQLException.
    SQLException e = assertThrows(SQLException.class, () -> RestrictionFilterTest.query(stub, "SELECT TransactionId FROM Transactions"
        + " WHERE PostedDate >= '2026-12-01' AND PostedDate < '2026-01-01'", TOKEN, null));
    assertTrue(e.getMessage().contains("postedBefore must be after postedAfter"), e.getMessage());
    // An access token the API does not know is denied.
    e = assertThrows(SQLException.class, () -> RestrictionFilterTest.query(stub, "SELECT AmazonOrderId FROM Orders", ";OAuthAccessToken=unknown", null));
    assertTrue(e.getMessage().contains("Access to requested resource is denied"), e.getMessage());
  }
}
