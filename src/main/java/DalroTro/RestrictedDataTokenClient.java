/*
 * Obtains access tokens for a remote API and caches them in the connection state, so every client
 * on the same connection shares them. getRestrictedDataToken keeps one token per endpoint path,
 * and getGrantlessToken keeps a single client-credentials token. Each fetch sets request
 * attributes on the client's private settings item, publishes a Request under the name
 * "OpSettings" through setObject, and runs queryOperation with those settings. The cached value is
 * then read from the first result row.
 */
package DalroTro;

import java.util.HashMap;

public class RestrictedDataTokenClient {
   private final ServiceContext connection;
   private final ConnectionSettings settings;
   private final ConnectionProperties options;

   public RestrictedDataTokenClient(ServiceContext connection, ConnectionSettings settings) throws ProviderException {
      this(connection, settings, null);
   }

   public RestrictedDataTokenClient(ServiceContext connection, ConnectionSettings settings, ConnectionProperties options) throws ProviderException {
      this.connection = connection;
      // The caller's settings are copied into a new item from createItem, so the attributes set
      // below change that copy and not the caller's item.
      this.settings = connection.createItem();
      ConfigReader.copySettings(settings, this.settings, true);
      this.options = options;
   }

   public String getRestrictedDataToken(String path, String endpoint) throws ProviderException {
      ConnectionState state = ConnectionStringParser.getConnectionState(this.connection);
      // The map is keyed by endpoint path and created on first use, so later clients on the same
      // connection reuse tokens fetched by earlier ones.
      HashMap tokens = (HashMap)ConnectionStringParser.getCachedObject(state, "RestrictedDataTokenManagerMap");
      if (tokens == null) {
         tokens = new HashMap();
         ConnectionStringParser.setCachedObject(state, "RestrictedDataTokenManagerMap", tokens);
      }

      // A new token is fetched when none is cached for the endpoint or when isExpired reports that
      // the cached one is within two minutes of its expiry.
      if (!tokens.containsKey(endpoint) || ((CachedToken)tokens.get(endpoint)).isExpired()) {
         this.settings.setAttribute("action", "");
         this.settings.setAttribute("requesttype", "POST");
         this.settings.setAttribute("url", path + "/tokens/2021-03-01/restrictedDataToken");
         JsonBuilder body = new JsonBuilder();
         // For example, endpoint "/items/1" with httpmethod unset and rdtDataElements "a,b" yields
         // restrictedResources[0] with path "/items/1", method "GET" and dataElements ["a", "b"].
         body.set("/json/restrictedResources[0]/path", endpoint, JsonValueType.STRING);
         body.set("/json/restrictedResources[0]/method", ConfigReader.coalesce(this.settings.getAttribute("httpmethod"), "GET"), JsonValueType.STRING);
         if (this.options != null) {
            String dataElements = this.options.getProperty("other:rdtDataElements");
            if (!ConfigReader.isEmpty(dataElements)) {
               String[] elements = ConfigReader.split(dataElements, ",");

               for(int index = 0; index < elements.length; ++index) {
                  body.set("/json/restrictedResources[0]/dataElements[" + index + "]", elements[index], JsonValueType.STRING);
               }
            }
         }

         String postData = body.toString();
         this.settings.setAttribute("postdata", postData);
         Request opSettings = new Request();
         opSettings.setInput(this.settings);
         opSettings.setFormat(RequestType.JSON_STREAM);
         opSettings.setParseResponse(true);
         // The response is parsed as JSON, and rows are read from /json/payload; the first row
         // supplies the restrictedDataToken and expiresIn columns.
         opSettings.setTableName("restrictedDataToken");
         opSettings.setRootPath("/json");
         opSettings.setDataPath("/json/payload");
         this.connection.setObject("OpSettings", opSettings);
         ConnectionSettings[] results = this.connection.queryOperation(new AmazonRequest(), this.settings);
         // An empty response is an error, and nothing is cached for the endpoint.
         if (results.length == 0) {
            throw Errors.format("The restricted data token could not be resolved.", new Object[0]);
         }

         CachedToken token = new CachedToken(results[0], "restrictedDataToken", "expiresIn");
         tokens.put(endpoint, token);
      }

      return ((CachedToken)tokens.get(endpoint)).value;
   }

   public String getGrantlessToken() throws ProviderException {
      // Runs before the cache check, so the OAuth configuration is applied to the settings on
      // every call, including calls that return a cached token.
      AmazonOAuthHandler.configureOAuth(this.connection, this.settings);
      ConnectionState state = ConnectionStringParser.getConnectionState(this.connection);
      CachedToken token = (CachedToken)ConnectionStringParser.getCachedObject(state, "GrantlessOperationsToken");
      if (token == null || token.isExpired()) {
         this.settings.setAttribute("requesttype", "post");
         this.settings.setAttribute("url", "https://api.amazon.com/auth/o2/token");
         this.settings.setAttribute("contenttype", "application/x-www-form-urlencoded");
         this.settings.setAttribute("noSignature", "true");
         // Builds a form-encoded body from the client_id and client_secret settings, the
         // client_credentials grant and the notifications scope.
         StringBuilder builder = new StringBuilder();
         builder.append("client_id=").append(this.settings.getAttribute("client_id"));
         builder.append("&");
         builder.append("client_secret=").append(this.settings.getAttribute("client_secret"));
         builder.append("&");
         builder.append("grant_type=client_credentials");
         builder.append("&");
         builder.append("scope=sellingpartnerapi::notifications");
         this.settings.setAttribute("postdata", builder.toString());
         Request opSettings = new Request();
         opSettings.setInput(this.settings);
         opSettings.setFormat(RequestType.JSON_STREAM);
         opSettings.setParseResponse(true);
         opSettings.setRootPath("/json");
         // Maps the token endpoint's access_token and expires_in fields to the column names that
         // CachedToken reads back.
         opSettings.mapColumn("accesstoken", "/access_token");
         opSettings.mapColumn("expiresin", "/expires_in");
         this.connection.setObject("OpSettings", opSettings);
         ConnectionSettings result = this.connection.queryOperation(new AmazonRequest(), this.settings)[0];
         token = new CachedToken(result, "accesstoken", "expiresin");
         ConnectionStringParser.setCachedObject(state, "GrantlessOperationsToken", token);
      }

      return token.value;
   }

   /**
    * A token value together with its absolute expiry time. The expiry is computed once, when the
    * token is built, as the current time plus the response's expires-in seconds.
    */
   public static class CachedToken {
      public String value;
      public DateTime expiry;

      public CachedToken(ConnectionSettings settings, String valueKey, String expiresInKey) throws ProviderException {
         // A missing value becomes an empty string, while a missing or non-numeric expires-in
         // value makes parseInt throw NumberFormatException.
         this.value = ConfigReader.coalesce(settings.getAttribute(valueKey), "");
         this.expiry = DateTime.now();
         this.expiry.addSeconds(Integer.parseInt(ConfigReader.coalesce(settings.getAttribute(expiresInKey), "")));
      }

      /**
       * Treats a token as expired two minutes early: with an expires-in of 3600, a token fetched
       * at 12:00 expires at 13:00 and counts as expired from just after 12:58.
       */
      public boolean isExpired() {
         DateTime threshold = DateTime.now();
         threshold.addMinutes(2);
         return threshold.compareTo(this.expiry) > 0;
      }
   }
}
