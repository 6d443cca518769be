/*
 * Prepares marketplace API requests and holds helpers shared by callers. execute runs base setup,
 * then prepareRequestParams, which parses options from the url, sets GET, reads the sandbox flag
 * and takes the paging token from input. It then copies _op into the input, applies defaults and
 * adds a JSON stream option. Last, initClient builds the SpApiQueryBuilder and derives host,
 * marketplace id and Region from the MarketPlace input. The order matters: initClient reads
 * useSandbox and MarketPlace, so both must be set first. The static helpers map operation names to
 * result paths and paging tokens, build XML envelopes and JSON bodies, and attach access tokens.
 */
package DalroTro;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class MarketplaceRequestHandler extends RequestHandler {
   /**
    * Re-read from the UseSandbox connection property on each execute; selects sandbox hosts and
    * marketplace ids.
    */
   protected boolean useSandbox = false;
   protected SpApiQueryBuilder client;
   /**
    * Once set it is kept; it is taken from the input's rows@next only while empty.
    */
   protected String nextRowsToken;

   @Override
   public void execute(ServiceContext serviceContext) throws ProviderException {
      super.execute(serviceContext);
      this.prepareRequestParams();
      this.input.set("_op", this.context.getValue("_op"));
      // Runs before initClient reads MarketPlace, so any default supplied here is already in
      // place.
      ConfigReader.applyDefaults(this.input, MarketplaceDefaults.DEFAULT_NAMES, MarketplaceDefaults.DEFAULT_VALUES);
      this.httpRequest.addOption(RequestType.JSON_STREAM_AGGREGATES);
      this.initClient();
   }

   @Override
   public void createHandlers() throws ProviderException {
      this.request = new AmazonRequest();
      this.authHandler = new AmazonOAuthHandler();
   }

   private void prepareRequestParams() throws ProviderException {
      // Options are re-parsed only when credentials exist and url is non-empty; otherwise the
      // earlier options stay.
      if (this.credentials != null && !this.credentials.isEmpty() && !ConfigReader.isEmpty(this.url)) {
         this.options = ConnectionStringParser.parse(this.context, this.url, true);
      }

      this.method = "get";
      this.useSandbox = useSandboxFlag(this.connection);
      if (ConfigReader.isEmpty(this.nextRowsToken)) {
         this.nextRowsToken = this.input.get("rows@next");
      }
   }

   private void initClient() throws ProviderException {
      // Without credentials the endpoint is null and the API kind is fixed to SP; otherwise both
      // come from the credentials.
      if (this.credentials == null || this.credentials.isEmpty()) {
         this.client = new SpApiQueryBuilder(null, this.resource, this.resource, this.useSandbox);
         this.client.setApiKind(ApiKind.SP);
      } else {
         this.client = new SpApiQueryBuilder(this.credentials.getEndpoint(), this.resource, this.resource, this.useSandbox);
         this.client.setApiKind(this.credentials.getApiKind());
      }

      this.client.setHost(this.getApiHost(this.input.get("MarketPlace")));
      this.client.setEndpoint(this.getMarketplaceId(this.input.get("MarketPlace")));
      this.input.set("Region", getRegion(this.input.get("MarketPlace")));
   }

   /**
    * Copies postData, url and method onto httpRequest before dispatching; method is "get" unless
    * changed after prepareRequestParams.
    */
   protected void sendRequest(ConnectionConfigurer connectionConfigurer) throws ProviderException {
      this.httpRequest.setPostData(this.postData);
      this.httpRequest.setUrl(this.url);
      this.httpRequest.setMethod(this.method);
      this.dispatch(this.request, this.input, connectionConfigurer, this.httpRequest);
   }

   public static String getRegion(String marketplace) throws ProviderException {
      return MarketplaceResolver.lookupRegion(marketplace);
   }

   public static String getVendorCentralHost(String marketplace) throws ProviderException {
      return MarketplaceResolver.lookupVendorCentralHost(marketplace);
   }

   public static String getSellerCentralHost(String marketplace) throws ProviderException {
      return MarketplaceResolver.lookupSellerCentralHost(marketplace);
   }

   /**
    * Instance overloads pass the current useSandbox, so they give sandbox values only after
    * prepareRequestParams has run.
    */
   public String getApiHost(String marketplace) throws ProviderException {
      return getApiHost(marketplace, this.useSandbox);
   }

   public static String getApiHost(String marketplace, boolean sandbox) throws ProviderException {
      return MarketplaceResolver.lookupHost(marketplace, sandbox);
   }

   public String getMarketplaceId(String marketplace) throws ProviderException {
      return getMarketplaceId(marketplace, this.useSandbox);
   }

   public static String getMarketplaceId(String marketplace, boolean sandbox) throws ProviderException {
      return MarketplaceResolver.lookupMarketplaceId(marketplace, sandbox);
   }

   /**
    * Picks the result root by operation. listfulfillmentorders gets the fulfillmentOrders segment,
    * or fulfillmentOrder when a single order id is given.
    */
   public String buildPath(String operation, Hashtable parameters) {
      StringBuilder path = new StringBuilder();
      // "listfeeds" gives "/feeds/", "GetReportList" gives "/reports/", and the three operations
      // below give "/json/". Any other operation gives "/payload/", plus the order segment for
      // listfulfillmentorders, which is keyed on the lower-case parameter name.
      if (ConfigReader.equalsIgnoreCase(operation, "listfeeds")) {
         path.append("/feeds/");
      } else if (ConfigReader.equalsIgnoreCase(operation, "GetReportList")) {
         path.append("/reports/");
      } else if (ConfigReader.containsIgnoreCase(new String[]{"GetReport", "GetEstimatedFees", "ListMatchingCatalogItems"}, operation)) {
         path.append("/json/");
      } else {
         path.append("/payload/");
         if (ConfigReader.equalsIgnoreCase("listfulfillmentorders", operation)) {
            path.append(parameters.containsKey("sellerfulfillmentorderid") ? "fulfillmentOrder" : "fulfillmentOrders");
         }
      }

      return path.toString();
   }

   /**
    * Case-sensitive, unlike buildPath. Most names match by prefix, so "GetReport" and
    * "GetReportList" both count, while "listingsitems" and "ListMatchingCatalogItems" must match
    * exactly.
    */
   public boolean isListOperation(String operation) {
      return operation.startsWith("ListOrder")
         || operation.startsWith("GetFeedSubmissionList")
         || operation.startsWith("ListFeeds")
         || operation.startsWith("ListInventorySupply")
         || operation.startsWith("ListInboundShipment")
         || operation.startsWith("ListVendor")
         || operation.equals("listingsitems")
         || operation.startsWith("GetReport")
         || operation.equals("ListMatchingCatalogItems");
   }

   /**
    * For example, "ListMatchingCatalogItems" gives "pageToken", "ListOrders" gives "NextToken",
    * and "ListFeeds" gives "nextToken".
    */
   public String pageTokenName(String operation) {
      if (ConfigReader.containsIgnoreCase(new String[]{"ListMatchingCatalogItems", "listingsitems"}, operation)) {
         return "pageToken";
      } else {
         return !ConfigReader.startsWith(operation, "ListInboundShipment", false) && !ConfigReader.startsWith(operation, "ListOrder", false) ? "nextToken" : "NextToken";
      }
   }

   /**
    * For example, "GetReportList" gives "/nextToken" and "ListOrders" with resultPath "/payload/"
    * gives "/payload/NextToken". Only ListVendor operations prefix resultPath to
    * "/pagination/nextToken"; every other case returns it as is.
    */
   public String nextTokenPath(String operation, String resultPath) {
      if (!operation.startsWith("GetReport") && !operation.startsWith("ListFeeds") && !operation.startsWith("GetFeedSubmissionList")) {
         if (!ConfigReader.startsWith(operation, "ListInboundShipment", false) && !ConfigReader.startsWith(operation, "ListOrder", false)) {
            return operation.startsWith("ListVendor") ? resultPath + "/pagination/nextToken" : "/pagination/nextToken";
         } else {
            return resultPath + "NextToken";
         }
      } else {
         return "/nextToken";
      }
   }

   /**
    * Returns only the envelope root and header, with the schema-instance namespace, schema
    * location, document version and merchant id; the caller adds the message content.
    */
   protected XmlBuilder buildEnvelope(String merchantId) throws ProviderException {
      XmlBuilder envelope = new XmlBuilder();
      envelope.set("/AmazonEnvelope@xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
      envelope.set("/AmazonEnvelope@xsi:noNamespaceSchemaLocation", "amzn-envelope.xsd");
      envelope.set("/AmazonEnvelope/Header/DocumentVersion", "1.01");
      envelope.set("/AmazonEnvelope/Header/MerchantIdentifier", merchantId);
      return envelope;
   }

   /**
    * Each value is written RAW from its string form without quoting, so string values must already
    * be JSON text. An ArrayList holding 1 and 2 becomes [1,2]. Keys follow Hashtable enumeration
    * order, not insertion order.
    */
   protected String buildJsonBody(Hashtable values) throws ProviderException {
      JsonBuilder json = new JsonBuilder();
      Enumeration keys = values.keys();

      while(keys.hasMoreElements()) {
         String key = (String)keys.nextElement();
         Object value = values.get(key);
         StringBuilder text = new StringBuilder();
         if (value instanceof ArrayList) {
            text.append("[");

            for(int index = 0; index < ((ArrayList)value).size(); ++index) {
               if (index > 0) {
                  text.append(",");
               }

               text.append(((ArrayList)value).get(index));
            }

            text.append("]");
         } else {
            text.append(value);
         }

         json.set("/json/" + key, text.toString(), JsonValueType.RAW);
      }

      return json.toString();
   }

   public void checkRdt() throws ProviderException {
      // With no options, no token is used or required, and rdtPath is null.
      boolean useRdt = this.options != null && ConfigReader.toBoolean(this.options.get("other:rdt"), false);
      boolean requiresRdt = this.options != null && ConfigReader.toBoolean(this.options.get("other:requiresrdt"), false);
      String rdtPath = this.options != null ? this.options.get("other:rdtpath") : null;
      applyToken(this.connection, this.client, new RestrictedDataTokenClient(this.context, this.input, this.options), this.input, useRdt, requiresRdt, rdtPath);
   }

   /**
    * Subscription queries always get a grantless token. Otherwise no token is set in sandbox mode
    * or when neither flag is on. When IncludeRestrictedData is enabled, a restricted data token is
    * requested for the API group and for rdtPath, or for the query string if rdtPath is empty.
    * When it is not enabled, an error is thrown only if the token is required; an optional one is
    * skipped.
    */
   public static void applyToken(ProviderConnection connection, SpApiQueryBuilder queryBuilder, RestrictedDataTokenClient tokenClient, DataItem target, boolean useRdt, boolean requiresRdt, String rdtPath) throws ProviderException {
      if (queryBuilder.isSubscriptionQuery()) {
         target.set("token", tokenClient.getGrantlessToken());
      } else {
         if (!useSandboxFlag(connection) && (useRdt || requiresRdt)) {
            if (ConfigReader.toBoolean(connection.getProperty("IncludeRestrictedData"), false)) {
               target.set("token", tokenClient.getRestrictedDataToken(queryBuilder.getApiGroup(), ConfigReader.defaultIfEmpty(rdtPath, queryBuilder.getQueryString())));
            } else if (requiresRdt) {
               throw ErrorFactory.create("IncludeRestrictedData connection property needs to be configured to execute this statement.");
            }
         }
      }
   }

   public static boolean isSandboxOperation(String operation) {
      return MarketplaceDefaults.SANDBOX_OPERATIONS.contains(operation);
   }

   public static boolean useSandboxFlag(ProviderConnection connection) {
      return connection.getBoolean("UseSandbox", false);
   }

   /**
    * The current time minus two minutes.
    */
   public static DateTime defaultEndDate() {
      DateTime endDate = DateTime.create();
      endDate.addMinutes(-2);
      return endDate;
   }

   /** The JSON body of the post parameters (as buildJsonBody), each name with a lower-case first letter as the API names it ("ReportType": "reportType"). */
   protected String buildPostData(Hashtable<String, Object> parameters) throws ProviderException {
      Hashtable<String, Object> named = new Hashtable<String, Object>();
      for (String name : parameters.keySet()) {
         named.put(Character.toLowerCase(name.charAt(0)) + name.substring(1), parameters.get(name));
      }
      return buildJsonBody(named);
   }
}
