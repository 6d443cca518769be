/*
 * Runs an INSERT against a REST API. The target table name selects an inbound-plan path, a
 * listings path or the default path, which sets the HTTP method, JSON payload path, response
 * mapping and result columns. For listings, a lookup query first rejects a SKU and seller that
 * already exist. The response handler either stores an operation id or adds one row with a success
 * flag plus a transaction id or issues. Inbound plans are then polled with status queries until a
 * final status or five checks, and an outcome code is written.
 */
package DalroTro;

import java.util.Hashtable;
import java.util.Vector;

public class InsertOperation extends AbstractApiCall implements ResultHandler {
    /**
     * Both flags are set at the start of execute and steer every later step.
     */
    private boolean isInboundPlan = false;
    /**
     * Read from an inbound-plan response and used as the key for status polling.
     */
    private String operationId;
    private boolean isListingsItems = false;

    @Override
    public void execute(ProviderConnection connection, BaseCursorStatement stmt, ExecutionContext options) throws ProviderException {
        // Must be set before initialize, checkNotExists, getHttpMethod and createRequest run, because all of
        // them branch on these flags.
        operation = stmt.getQuery().getTableName();
        isInboundPlan = ConfigReader.containsAny(new String[]{"InboundPlan", "InboundSelfShipAppointmentSlots", "InboundShipmentContentUpdatePreview", "InboundPlacementOptions", "InboundPackingOptions", "InboundDeliveryWindowOptions"}, operation, true);
        isListingsItems = ConfigReader.equalsIgnoreCase(operation, "ListingsItems");
        initialize(connection, stmt, options);
        checkNotExists();
        properties.getSession().getResultSink().setColumns(getColumns());
        // This object is passed into the request as its ResultHandler; the payload path and path
        // mapping depend on the table flags.
        invokeRequest(getHttpMethod(), "application/json", builder.build(false, connection), createRequest(getPayloadPath(), this, buildPathMapping()));
        if (isInboundPlan) {
            pollOperationStatus();
        }
        else {
            // Other tables report a fixed code of 1.
            ResultWriter.write(config, 1);
        }
    }

    @Override
    public String getHttpMethod() {
        // Inbound plans and the listed tables use POST; everything else, including ListingsItems,
        // uses PUT.
        return (isInboundPlan || ConfigReader.containsAny(new String[]{"Destinations", "Subscriptions", "OutboundFulfillmentOrders", "VendorShippingLabels", "FBMShipments"}, operation)) ? "POST" : "PUT";
    }

    @Override
    public void handleResponse(ServiceContext ctx) throws ProviderException {
        if (isInboundPlan) {
            operationId = ctx.getResult().get("operationId");
            return;
        }
        // Success means a status containing neither INVALID nor ERROR. The row holds the success
        // text, three empty values and a count of 1 or 0, then issues or the transaction id.
        boolean success = !ConfigReader.containsAny(new String[]{"INVALID", "ERROR"}, ctx.getResult().get("status"));
        Vector values = toVector(new String[] { ConfigReader.boolToString(success), null, null, null, success ? "1" : "0" });
        if (isListingsItems) {
            values.add(ctx.getResult().get("issues"));
        }
        else {
            values.add(ctx.getResult().get("transactionid"));
        }
        try {
            properties.getSession().getResultSink().addRow(values);
        }
        catch (Exception e) {
            throw ExceptionWrapper.wrap(e);
        }
    }

    /**
     * Only ListingsItems inserts are checked.
     */
    private void checkNotExists() throws ProviderException {
        boolean exists = false;
        if (isListingsItems) {
            exists = recordExists();
        }
        if (exists) {
            throw ErrorFactory.create("Unable to INSERT. Record already exists.");
        }
    }

    private boolean recordExists() throws ProviderException {
        Hashtable<String, ColumnValue> params = builder.getParameters();
        ColumnValue skuVal = params.get("SKU".toLowerCase());
        if (skuVal == null || ConfigReader.isNullOrEmpty(skuVal.getValue())) {
            return false;
        }
        ColumnValue sellerIdVal = params.get("SellerId".toLowerCase());
        // Single quotes are doubled for the SQL literal, so A'B becomes A''B.
        String sku = skuVal.getValue().replace("'", "''");
        String propertySellerId = properties.getProperty("SellerId");
        // A SellerId parameter with a value wins; otherwise the connection's SellerId property is
        // used.
        String sellerId = (sellerIdVal == null) ? propertySellerId : ConfigReader.coalesce(sellerIdVal.getValue(), propertySellerId);
        if (sellerId != null) {
            sellerId = sellerId.replace("'", "''");
        }
        try {
            // Any query failure counts as not existing, so the insert goes ahead.
            ConnectionSettings[] resultSet = QueryExecutor.query("SELECT SKU FROM ListingsItems WHERE SKU = '" + sku + "' AND SellerId = '" + sellerId + "'", properties);
            return resultSet.length > 0;
        }
        catch (Exception ex) {
            return false;
        }
    }

    /**
     * For listings, the response's /json/issues value is exposed as issues.
     */
    private Hashtable<String, String> buildPathMapping() {
        Hashtable<String, String> result = new Hashtable<String, String>();
        if (isListingsItems) {
            result.put("/json/issues", "issues");
        }
        return result;
    }

    private String getPayloadPath() {
        return (!isListingsItems && !isInboundPlan) ? "/json/payload" : "/json";
    }

    private ColumnMeta[] getColumns() {
        if (isListingsItems) {
            return new ColumnMeta[]{new ColumnMeta("Issues", "issues")};
        }
        return new ColumnMeta[]{new ColumnMeta("TransactionId", "transactionid")};
    }

    /**
     * Runs between one and five status queries. When shouldRetry allows, it waits 1, 10001, 20001,
     * 30001, then 40001 units before successive checks. After the fifth query, attempts rises to 6
     * and the loop ends.
     */
    private void pollOperationStatus() throws ProviderException {
        int timeout = 1;
        String status = null;
        int attempts = 1;
        // up to 5 status checks, waiting longer before each retry
        do {
            if (ConnectionStringParser.shouldRetry(config)) {
                ConfigReader.waitFor(new Object(), timeout);
                timeout += 10000;
            }
            status = fetchOperationStatus();
        } while (!(isFinalStatus(status) || ++attempts > 5));
        int result = toResultCode(status);
        ResultWriter.write(config, result);
    }

    /**
     * Returns null when no status row exists, which is neither final nor a known result.
     */
    private String fetchOperationStatus() throws ProviderException {
        String escapedOperationId = (operationId == null) ? null : operationId.replace("'", "''");
        String statusQuery = "SELECT * FROM InboundOperationStatus WHERE OperationId = '" + escapedOperationId + "'";
        ConnectionSettings[] settingsArray = QueryExecutor.query(statusQuery, properties);
        if (settingsArray.length == 0) {
            return null;
        }
        return settingsArray[0].get("operationStatus");
    }

    private boolean isFinalStatus(String status) {
        return ConfigReader.containsAny(new String[]{"SUCCESS", "FAILED"}, status);
    }

    /**
     * SUCCESS gives 1 and FAILED gives 0, compared without case. Anything else, including null
     * after five checks, is logged and gives -1.
     */
    private int toResultCode(String status) {
        if (ConfigReader.equalsIgnoreCase(status, "SUCCESS")) {
            return 1;
        }
        if (ConfigReader.equalsIgnoreCase(status, "FAILED")) {
            return 0;
        }
        properties.getLogger().log(2, LogCategory.GENERAL, "Unable to retrieve the operation status after 5 attempts. You can query InboundOperationStatus for more information.");
        return -1;
    }
}
