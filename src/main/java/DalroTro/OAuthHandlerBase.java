package DalroTro;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import java.io.File;
import java.io.IOException;
import java.time.Instant;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Puts a connection's OAuth settings into a request's settings: the exported connection values, and the access token
 * ("token"). With InitiateOAuth OFF the token is OAuthAccessToken; with REFRESH or GETANDREFRESH it is got from the
 * token service (access_token_url, by default Login with Amazon) with OAuthRefreshToken, OAuthClientId and
 * OAuthClientSecret (GETANDREFRESH without a refresh token first trades OAuthVerifier for both), kept for the
 * connection and renewed when it is about to expire. The OAuth procedures get their tokens themselves, without it.
 * With OAuthSettingsLocation the tokens are also kept in that file, a JSON object of OAuthAccessToken,
 * OAuthRefreshToken, OAuthTokenTimestamp (epoch milliseconds) and OAuthExpiresIn (seconds), which a later
 * connection reads first.
 */
public class OAuthHandlerBase {
  public enum AuthType { OAUTH1, OAUTH2 }

  /**
   * Used when the request settings give no access_token_url, or an empty one.
   */
  static final String TOKEN_URL = "https://api.amazon.com/auth/o2/token";
  /**
   * For these actions no token is fetched, because the procedures get their tokens themselves.
   */
  static final String[] OAUTH_PROCEDURES = {"GetOAuthAuthorizationURL", "GetOAuthAccessToken", "RefreshOAuthAccessToken"};
  protected boolean useEmbeddedApp;
  protected AuthType authType = AuthType.OAUTH2;
  protected Map<String, String> exportedSettings = new HashMap<>();
  protected ConnectionSettings sourceSettings;

  public void applyConnectionSettings(ServiceContext context, ProviderConnection configuration, ConnectionSettings settings)
      throws ProviderException {
    // Must be set before registerParameters, because registerParameter reads its values from it.
    sourceSettings = configuration.getSettings();
    // Cleared so names exported by an earlier call do not carry over.
    exportedSettings.clear();
    registerParameters();
    for (Map.Entry<String, String> value : exportedSettings.entrySet()) {
      // Exported values never overwrite a setting the request already has, and null values are
      // skipped.
      if (value.getValue() != null && !settings.contains(value.getKey())) settings.set(value.getKey(), value.getValue());
    }
    // A missing or empty InitiateOAuth means OFF.
    String mode = ConfigReader.defaultIfEmpty(configuration.get("InitiateOAuth"), "OFF");
    if ((ConfigReader.equalsIgnoreCase(mode, "REFRESH") || ConfigReader.equalsIgnoreCase(mode, "GETANDREFRESH"))
        && !ConfigReader.contains(OAUTH_PROCEDURES, settings.get("Action"), true)) {
      settings.set("token", getAccessToken(context, configuration, settings));
    } else if (!ConfigReader.isNullOrEmpty(configuration.get("OAuthAccessToken"))) {
      settings.set("token", configuration.get("OAuthAccessToken"));
    }
  }

  /** Names the connection values that go into every request's settings. */
  public void registerParameters() throws ProviderException {
  }

  /**
   * Stores the connection's current value, which may be null; nulls are not copied into requests.
   */
  protected void registerParameter(String name) {
    exportedSettings.put(name, sourceSettings.get(name));
  }

  /** The connection's access token, refreshed with the refresh token when there is none yet or it is about to expire. */
  protected String getAccessToken(ServiceContext context, ProviderConnection configuration, ConnectionSettings settings)
      throws ProviderException {
    ConnectionState state = ConnectionStringParser.getConnectionState(context);
    String location = configuration.get("OAuthSettingsLocation");
    // The file is read only while the connection holds no token, so a token got earlier on this
    // connection wins over the file.
    if (state.get("OAuthAccessToken") == null && !ConfigReader.isNullOrEmpty(location) && new File(location).isFile()) {
      try {
        JsonNode saved = new ObjectMapper().readTree(new File(location));
        // Kept as [token, expiry]. The expiry is timestamp plus expires-in: 1000 ms and 60 s give
        // 61 s after the epoch. A missing field reads as 0, giving an expiry at the epoch, so the
        // token is renewed at once.
        state.set("OAuthAccessToken", new String[] {saved.path("OAuthAccessToken").asText(),
            Instant.ofEpochMilli(saved.path("OAuthTokenTimestamp").asLong()).plusSeconds(saved.path("OAuthExpiresIn").asLong()).toString()});
        // asText(null) leaves a missing refresh token null, so the connection's OAuthRefreshToken
        // is used instead.
        state.set("OAuthRefreshToken", saved.path("OAuthRefreshToken").asText(null));
      } catch (IOException e) {
        throw Errors.create(ErrorCategory.RSB, "The OAuth settings file {0} could not be read: {1}", location, ConfigReader.getErrorMessage(e));
      }
    }
    // Holds [access token, expiry as an ISO-8601 instant], as both this method and requestToken
    // store it.
    String[] token = (String[]) state.get("OAuthAccessToken");
    // a token is renewed when it is missing or within two minutes of its expiry
    if (token != null && java.time.Instant.now().plusSeconds(120).isBefore(java.time.Instant.parse(token[1]))) return token[0];
    // A refresh token kept in the connection state wins over the configured one.
    String refreshToken = ConfigReader.defaultIfEmpty((String) state.get("OAuthRefreshToken"), configuration.get("OAuthRefreshToken"));
    String grant = "grant_type=refresh_token&refresh_token=" + ConfigReader.urlEncode(refreshToken);
    // The verifier is traded only when there is no refresh token at all and the mode is
    // GETANDREFRESH.
    if (ConfigReader.isNullOrEmpty(refreshToken) && ConfigReader.equalsIgnoreCase(configuration.get("InitiateOAuth"), "GETANDREFRESH")
        && !ConfigReader.isNullOrEmpty(configuration.get("OAuthVerifier"))) {
      grant = "grant_type=authorization_code&code=" + ConfigReader.urlEncode(configuration.get("OAuthVerifier"));
    } else if (ConfigReader.isNullOrEmpty(refreshToken)) {
      throw Errors.configuration("InitiateOAuth needs OAuthRefreshToken (or, with GETANDREFRESH, OAuthVerifier) to get an access token.");
    }
    // The request settings' client_id and client_secret take precedence over OAuthClientId and
    // OAuthClientSecret.
    return requestToken(context, settings.get("access_token_url"), grant,
        ConfigReader.defaultIfEmpty(settings.get("client_id"), configuration.get("OAuthClientId")),
        ConfigReader.defaultIfEmpty(settings.get("client_secret"), configuration.get("OAuthClientSecret"))).get("access_token");
  }

  /**
   * Posts the grant with the client's id and secret to the token service (by default Login with Amazon) and keeps the
   * access token, with its expiry, and any new refresh token for the connection (and in its OAuthSettingsLocation
   * file); the service's answer.
   */
  static Map<String, String> requestToken(ServiceContext context, String tokenUrl, String grant, String clientId, String clientSecret)
      throws ProviderException {
    ConnectionSettings input = new DataItem();
    input.set("url", ConfigReader.defaultIfEmpty(tokenUrl, TOKEN_URL));
    input.set("requesttype", "POST");
    input.set("contenttype", "application/x-www-form-urlencoded");
    // The client id and secret go URL-encoded in the form body, after the grant.
    input.set("postdata", grant + "&client_id=" + ConfigReader.urlEncode(clientId) + "&client_secret=" + ConfigReader.urlEncode(clientSecret));
    Request reading = new Request();
    reading.setRootPath("/json");
    List<Map<String, String>> rows = new BaseRequest().call(context, input, reading);
    // Only the first row is used. An answer without an access_token fails here, before anything is
    // kept.
    if (rows.isEmpty() || ConfigReader.isNullOrEmpty(rows.get(0).get("access_token"))) {
      throw Errors.create(ErrorCategory.RSB, "The token service gave no access token.");
    }
    Map<String, String> token = rows.get(0);
    // expires_in defaults to 3600 seconds when the answer lacks it.
    long expiresIn = ConfigReader.parseInt(token.get("expires_in"), 3600);
    ConnectionState state = ConnectionStringParser.getConnectionState(context);
    // The same instant is the base of the kept expiry and the file's OAuthTokenTimestamp, so both
    // give the same expiry.
    long now = System.currentTimeMillis();
    state.set("OAuthAccessToken", new String[] {token.get("access_token"), Instant.ofEpochMilli(now).plusSeconds(expiresIn).toString()});
    // When the service sends no new refresh token, the old one stays in place.
    if (!ConfigReader.isNullOrEmpty(token.get("refresh_token"))) state.set("OAuthRefreshToken", token.get("refresh_token"));
    Object connection = context.findObject("connection");
    // With no connection in the context, no file is written.
    String location = connection instanceof ProviderConnection ? ((ProviderConnection) connection).get("OAuthSettingsLocation") : null;
    if (!ConfigReader.isNullOrEmpty(location)) {
      Map<String, Object> saved = new LinkedHashMap<>();
      saved.put("OAuthAccessToken", token.get("access_token"));
      // Writes the refresh token now in effect, new or kept, and not only what this answer held.
      saved.put("OAuthRefreshToken", state.get("OAuthRefreshToken"));
      saved.put("OAuthTokenTimestamp", now);
      saved.put("OAuthExpiresIn", expiresIn);
      try {
        // The file is replaced whole, with the four fields getAccessToken reads back.
        new ObjectMapper().writeValue(new File(location), saved);
      } catch (IOException e) {
        throw Errors.create(ErrorCategory.RSB, "The OAuth settings file {0} could not be written: {1}", location, ConfigReader.getErrorMessage(e));
      }
    }
    return token;
  }
}
