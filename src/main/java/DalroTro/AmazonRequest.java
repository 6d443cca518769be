/*
 * Prepares, signs and reads HTTP requests for a web API that uses an access-token header and
 * optional request signing. prepare runs first: it stores the connection and compression setting,
 * builds the URL from configured parameter pairs or sets a POST body, then signs unless signing is
 * turned off. createReader picks and configures a result reader from the request type and table
 * name. During the response, onData either hands bytes to the base class or feeds them through a
 * gzip decoder whose output returns through onDecoded, and handleError maps failures to specific
 * API errors by status and message.
 */
package DalroTro;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;

public class AmazonRequest extends BaseRequest implements RequestHook {
    /**
     * Parameter names mapped to values, filled by prepare from the paired requestparametername and
     * requestparametervalue lists; Hashtable keys enumerate in no guaranteed order, and
     * buildQueryString emits them in that order.
     */
    protected Hashtable requestParameters = new Hashtable<>();
    /**
     * Lowercased parameter names whose values become URL path segments ("/value") rather than
     * name=value query pairs.
     */
    private HashSet<String> pathParamNames = new HashSet<>();
    private Object payload;
    private ProviderConnection connection;
    private String compressionAlgorithm;
    private GzipDecoder gzipDecoder;
    /**
     * Running number shown in the per-chunk log lines of gzip responses; each log call advances it
     * once.
     */
    private int chunkCount;

    @Override
    public ResultReader createReader() throws ProviderException {
        // Held as Object because the branches build unrelated reader types; it is cast to
        // ResultReader only on return.
        Object reader;
        if (request.getRequestType() == RequestType.CSV) {
            // A CsvSettings object given through setPayload wins, otherwise settings come from the
            // Delimiter property, so setPayload must be called before this method to have any
            // effect.
            reader = new CsvResultReader(context, payload instanceof CsvSettings ? (CsvSettings) payload : CsvSettings.of(context.getString("Delimiter")));
        } else if (request.getRequestType() == RequestType.XML_STREAM_AGGREGATES) {
            reader = new XmlAggregateReader(context);
            // Row scanning stays on only when EnableRowScan reads as true; a missing value takes
            // the default false and switches it off.
            if(!ConfigReader.toBoolean(context.getString("EnableRowScan"), false)){
                ((XmlAggregateReader) reader).setScanMode(ScanMode.NONE);            
            }
        } else if (request.getRequestType() == RequestType.RAW) {
            RawReader rawReader= new RawReader(context);
            // Raw responses are read unbuffered.
            rawReader.setBuffered(false);
            reader = rawReader;
        } else {
            reader = ResultReader.create(request.getRequestType(), context);
            // JSON readers run in standard mode, non-strict, with the reader's own settings and
            // the request's data path.
            if (reader instanceof JsonResultReader) {
                ((JsonResultReader) reader).options.setMode(JsonOptions.STANDARD);
                ((JsonResultReader) reader).options.setStrict(false);
                ((JsonResultReader) reader).options.setSettings(((ResultReader) reader).settings);
                ((JsonResultReader) reader).options.setDataPath(request.getDataPath());
                String path = request.getTableName();
                // Per-table tweaks: ShippingRates maps the /json/payload/rates path to the name
                // rates, ListingsItemsAttributes splits paths on '/', and ProductPricing expands
                // arrays.
                if (ConfigReader.equalsIgnoreCase("ShippingRates", path)) {
                    Hashtable pathMappings = new Hashtable<>();
                    pathMappings.put("/json/payload/rates", "rates");
                    ((JsonResultReader) reader).options.setPathMappings(pathMappings);
                } else if (ConfigReader.equalsIgnoreCase("ListingsItemsAttributes", path)) {
                    ((JsonResultReader) reader).options.setSeparator('/');
                } else if (ConfigReader.equalsIgnoreCase("ProductPricing", request.getTableName())) {
                    ((JsonResultReader) reader).options.setArrayMode(JsonOptions.EXPANDED);
                }

                // A page token path is set only when the pagetokenpath property is present.
                if (context.getCount("pagetokenpath") > 0) {
                    ((JsonResultReader) reader).options.setPageTokenPath(context.getString("pagetokenpath"));
                }
            }
        }

        return (ResultReader) reader;
    }

    @Override
    public void prepare(String serviceUrl) throws ProviderException {
        // Base preparation runs first; everything below reads request and context.
        super.prepare(serviceUrl);
        // Registers the token and secret header names and the token field names as sensitive on
        // the request.
        request.getSensitiveHeaders().add("x-amz-access-token");
        request.getSensitiveHeaders().add("x-amz-security-token");
        request.getSensitiveHeaders().add("client_secret");
        request.getSensitiveFields().add("access_token");
        request.getSensitiveFields().add("refresh_token");
        // The connection is needed later by applyAuthHeaders and by onData for logging, so prepare
        // must run before any response data arrives.
        connection = (ProviderConnection) context.getObject("connection");
        compressionAlgorithm = context.getString("compressionAlgorithm");
        // The decoder exists only when compressionAlgorithm is GZIP, the same test onData makes
        // before using it.
        if (ConfigReader.equalsIgnoreCase(compressionAlgorithm, "GZIP")) {
            gzipDecoder = new GzipDecoder(this);
            gzipDecoder.setFormat(2);
        }

        int attrCount = context.getCount("requestparametername");
        if (attrCount > 0) {
            for (int i = 0; i < attrCount; ++i) {
                // Names and values are paired by index; a repeated name keeps the last value.
                requestParameters.put(context.getValueAt("requestparametername", i), context.getValueAt("requestparametervalue", i));
            }
        }

        pathParamNames.add("amazonorderid");
        pathParamNames.add("reportid");
        pathParamNames.add("feedid");
        pathParamNames.add("reportdocumentid");
        pathParamNames.add("feeddocumentid");
        pathParamNames.add("marketplaceasin");
        // POST sends the postdata property as the body and builds no query string; every other
        // method appends the parameters to the URL.
        if (ConfigReader.equalsIgnoreCase(request.getMethod(), "post")) {
            request.setBody(context.getString("postdata"));
        } else {
            String query = buildQueryString();
            // Drops one slash so the two parts do not join as "//": "base/orders/" plus "/123"
            // gives "base/orders/123".
            if (serviceUrl.endsWith("/") && query.startsWith("/")) {
                query = query.substring(1);
            }

            // When the base URL already carries a query, every '?' in the built part becomes '&':
            // "...?v=2" plus "?a=1" gives "...?v=2&a=1".
            if (serviceUrl.contains("?") && query.contains("?")) {
                query = query.replace("?", "&");
            }

            serviceUrl = serviceUrl + query;
        }

        // The URL is final before signing, because signRequest signs the URL as set here.
        request.setUrl(serviceUrl);
        // Any non-empty noSignature value skips the credential check and all auth headers.
        if (ConfigReader.isNullOrEmpty(context.getString("noSignature"))) {
            applyAuthHeaders();
        }

        // A configured contenttype replaces whatever content type the request already had.
        if (!ConfigReader.isNullOrEmpty(context.getString("contenttype"))) {
            request.setContentType(context.getString("contenttype"));
        }
    }

    private void applyAuthHeaders() throws ProviderException {
        // Credentials are checked before signRequest reads them from the connection.
        AuthHelper.ensureCredentials(connection);
        signRequest(request, connection, context.getConnectionSettings());
    }

    /**
     * Always sets the date and access-token headers and throws when the token setting is empty;
     * only when an access key is configured does it add the session token header and an
     * authorization header. Static, so any Request can be signed given a connection and its
     * settings.
     */
    public static void signRequest(Request request, ProviderConnection connection, ConnectionSettings connSettings)
            throws ProviderException {
        String awsAccess = connection.getProperty("_accesskey");
        String accessToken = connSettings.getProperty("token");
        if (ConfigReader.isNullOrEmpty(accessToken)) {
            throw ErrorFactory.create("You must provide the OAuth access token. Refer to the help documentation to obtain the access token.");
        }

        // One timestamp feeds both the date header and the signature so the two agree.
        DateTime timestamp = DateTime.now();
        request.setHeader("x-amz-date", timestamp.format("yyyyMMdd\'T\'HHmmss\'Z\'"));
        request.setHeader("x-amz-access-token", connSettings.getProperty("token"));
        if (!ConfigReader.isNullOrEmpty(awsAccess)) {
            String awsSecret = connection.getProperty("_secretkey");
            request.setHeader("x-amz-security-token", connection.getProperty("_sessiontoken"));
            // The signature covers the method, the URL passed through BaseRequest.redirect with
            // the connection's URL property, the headers set so far and the body, so all of these
            // must be final before this call; the authorization header itself is added afterwards.
            String authorization = RequestSigner.sign("execute-api", awsAccess, awsSecret, timestamp,
                    connSettings.getProperty("Region"),
                    request.getMethod(), BaseRequest.redirect(request.getUrl(), connection.getProperty("URL")), request.getHeaders(), request.getBody());
            request.setHeader("authorization", authorization);
        }

    }

    @Override
    public void applyContentType() throws ProviderException {
        RequestType reqType = request.getRequestType();
        // File-writer and CSV requests send a form content type and accept plain text or CSV;
        // every other type keeps the base behaviour.
        if (reqType == RequestType.FILEWRITER) {
            request.setContentType("x-www-form-urlencoded");
            request.setAccept("text/plain");
        } else if (reqType == RequestType.CSV) {
            request.setContentType("x-www-form-urlencoded");
            request.setAccept("text/csv");
        } else {
            super.applyContentType();
        }

    }

    /**
     * Nothing to do after a request.
     */
    @Override
    public void afterRequest() throws ProviderException {
    }

    private String buildQueryString() {
        // Trace with amazonorderid "123" and status "open" enumerated in that order: the path
        // parameter adds "/123" without opening the query, then status is the first query
        // parameter and adds "?status=open", giving "/123?status=open". Values are trimmed; query
        // names and values, and path values, are URL-encoded.
        StringBuilder queryString = new StringBuilder();
        boolean firstParam = true;
        Enumeration paramNames = requestParameters.keys();

        while (paramNames.hasMoreElements()) {
            String paramName = (String) paramNames.nextElement();
            String paramValue = ((String) requestParameters.get(paramName)).trim();
            if (!firstParam) {
                queryString.append("&");
            } else if (!pathParamNames.contains(paramName.toLowerCase())) {
                // the first query parameter opens the query string; path parameters before it add none
                queryString.append("?");
                firstParam = false;
            }

            if (pathParamNames.contains(paramName.toLowerCase())) {
                queryString.append("/").append(ConfigReader.urlEncode(paramValue));
            } else {
                queryString.append(ConfigReader.urlEncode(paramName)).append("=").append(ConfigReader.urlEncode(paramValue));
            }
        }

        return queryString.toString();
    }

    @Override
    public void handleError(Exception e) throws ProviderException {
        // A null exception is ignored.
        if (e == null) {
            return;
        }
        String errorMessage = ConfigReader.getErrorMessage(e);
        // -1 stands for no response, so the status tests below cannot match.
        int httpStatus = response != null ? response.getStatusCode() : -1;
        // Checks run in order and the first match decides: not-found cases, then the two 403
        // expiry messages, then generic API errors; anything else goes to the base handler.
        if (isKnownError(httpStatus, errorMessage)) {
            throw ApiErrors.notFound(e, errorMessage);
        } else if (httpStatus == 403 && ConfigReader.contains(errorMessage,
                "The security token included in the request is expired", true)) {
            throw ApiErrors.securityTokenExpired(e, errorMessage);
        } else if (httpStatus == 403
                && ConfigReader.contains(errorMessage, "The access token you provided has expired", true)) {
            throw ApiErrors.accessTokenExpired(e, errorMessage);
        } else if (ApiErrors.isApiError(e)) {
            throw ApiErrors.apiError(e, errorMessage);
        } else {
            super.handleError(e);
        }
    }

    private boolean isKnownError(int httpStatus, String errorMessage) {
        // Any 404, or any of these message fragments, counts as not found.
        return httpStatus == 404 || ConfigReader.contains(errorMessage, "is not a valid id", true)
                || ConfigReader.contains(errorMessage, "could not be found", true) || ConfigReader.contains(errorMessage,
                "InputDataError", true) || ConfigReader.contains(errorMessage, "invalid amazonorderid", true)
                || ConfigReader.contains(errorMessage, "is an invalid SKU", true);
    }

    @Override
    public void onHeader(String hdrName, String hdrValue) {
        super.onHeader(hdrName, hdrValue);
        // For JSON readers the Content-Type header sets the charset used to read the body.
        if (reader instanceof JsonResultReader && ConfigReader.equalsIgnoreCase(hdrName, "Content-Type")) {
            ((JsonResultReader) reader).options.setCharset(ConfigReader.getCharset(hdrValue));
        }

    }

    @Override
    public void onData(int dataType, long contentLength, int reserved, byte[] data) {
        // The gzip path is taken only when the response declares no content encoding or identity
        // and the setting is GZIP; an encoding the server declares is left to the base class.
        if ((!response.getHeaders().containsKey("content-encoding") || ConfigReader.equalsIgnoreCase(response.getHeaders().get("content-encoding"),
                "identity")) && ConfigReader.equalsIgnoreCase(compressionAlgorithm, "GZIP")) {
            if (connection.getLogger() != null) {
                try {
                    // Each compressed chunk is logged at level 3 with its number; if the bytes
                    // cannot be decoded as text, the error message is logged instead and the
                    // counter still advances.
                    connection.getLogger().log(3, Messages.RESPONSE,
                            "[" + compressionAlgorithm + "|Chunk: " + chunkCount++ + "] " + ConfigReader.decode(data));
                } catch (ProviderException ex) {
                    connection.getLogger().log(3, Messages.RESPONSE,
                            "[" + compressionAlgorithm + "|Chunk: " + chunkCount++ + "] " + ConfigReader.getErrorMessage(ex));
                }
            }

            // Each chunk is written and flushed straight away rather than held until the response
            // ends.
            gzipDecoder.write(data, 0, data.length);
            gzipDecoder.flush();
        } else {
            super.onData(dataType, contentLength, reserved, data);
        }

    }

    /**
     * Encoded output is not used by this request.
     */
    @Override
    public void onEncoded(byte[] data) {
    }

    @Override
    public void onDecoded(byte[] data) {
        // Calls the base onData, not this class's, so decoded bytes are not sent back through the
        // gzip branch.
        super.onData(1, data.length, 1, data);
    }

    /**
     * Only createReader reads the payload, for CSV settings.
     */
    public void setPayload(Object payload) {
        this.payload = payload;
    }
}
