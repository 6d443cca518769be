package DalroTro;

import java.sql.Types;
import java.util.HashMap;
import java.util.Hashtable;

// Sends PUT or PATCH requests for the ListingsItems and ListingsItemsAttributes tables.
public class ListingsItemsRequest extends AbstractApiCall {

    /**
     * Set on every execute call from the query's table name; getHttpMethod reads it, so it
     * reflects the last executed statement.
     */
    private boolean useListingsItems = false;

    public ListingsItemsRequest() {
        super();
    }
    // Given a connection, a statement, and an execution context, execute this object's PUT or PATCH request.
    @Override
    public void execute(ProviderConnection connection, BaseCursorStatement statement, ExecutionContext executionContext)
            throws ProviderException {

        // determine if creating (PUT, JSON) or updating attributes (PATCH, JSONPatches)
        this.useListingsItems = ConfigReader.equalsIgnoreCase("ListingsItems", statement.getQuery().getTableName());

        // Must run after useListingsItems is set and before this.operation and builder are read
        // below.
        initialize(connection, statement, executionContext);

        // ListingsItems and ListingsItemsAttributes are both sent as JSON patches
        if (this.useListingsItems || ConfigReader.equalsIgnoreCase("ListingsItemsAttributes", this.operation)) {
            // ListingsItems takes the Attributes column as the patch array as given;
            // ListingsItemsAttributes builds one replace patch per attribute group.
            invokeWithParams("PATCH", "application/json-patch+json", buildPayload(connection, this.useListingsItems));
        } else {
            invokeWithParams("PUT", "application/json", builder.createBody(false, connection));
        }

        // Recorded only after the request call returns; an exception from it skips this count.
        Metrics.record(config, 1);
    }

    @Override
    public String getHttpMethod() {
        // Must match the branch in execute so the reported method equals the one sent.
        if (this.useListingsItems || ConfigReader.equalsIgnoreCase("ListingsItemsAttributes", this.operation)) {
            return "PATCH";
        } else {
            return "PUT";
        }
    }

    // JSON pointer of the patches array.
    // For example: /json/patches[0]/value[0]
    private final static String JSONPATCHES_PATTERN = "/json/patches";

    /**
     * Take the attributes and produces valid JSON patches.
     *
     * @return Returns the request body as a JSON string.
     * @throws ProviderException
     */
    public String buildPayload(ConnectionContext context, boolean listingsItems) throws ProviderException {
        // Lookups go through getColumnValue, which normalizes the column name before the table
        // lookup.
        Hashtable parsed = builder.getValues();
        Hashtable keyValues = builder.getKeys();
        JsonBuilder target = new JsonBuilder();

        // ProductType is required for both tables; a missing or blank value throws before any
        // patch is built.
        target.add("/json/productType", getColumnValue(parsed, "ProductType".toLowerCase(), true), ValueKind.STRING);

        if (listingsItems) {
            String rawJson = getColumnValue(parsed, "attributes", true);
            // A single JSON object is wrapped into a one-element array, e.g. {"op":"add"} becomes
            // [{"op":"add"}]; anything not bracketed by [] or {} is rejected. Only the outer
            // characters are checked, not the JSON inside.
            if (!(rawJson.startsWith("[") && rawJson.endsWith("]"))) {
                if (rawJson.startsWith("{") && rawJson.endsWith("}")) {
                    rawJson = "[" + rawJson + "]";
                } else {
                    throw ColumnErrors.format("The {0} column accepts only JSON formatted values.", "Attributes");
                }
            }
            // RAW inserts the text unquoted, so the array becomes the patches value as written.
            target.add(JSONPATCHES_PATTERN, rawJson, ValueKind.RAW);
        } else { // process ListingsItemsAttributes
            // build one replace patch per attribute group

            // retrieve the primary key columns from the query and set those to be returned back
            // including them results in them being added to the query
            String sellerId = getColumnValue(keyValues, "SellerId", true);
            // Keys come from the key table, not the value table; both are required.
            String sku = getColumnValue(keyValues, "SKU", true);
            String attrName = getColumnValue(parsed, "AttributeName", true);

            // retrieve attribute paths
            try {
                // Returns every attribute row sharing the AttributeGroup of attrName for this
                // seller and SKU.
                ResultCursor attrPaths = queryAttributes((ProviderConnection) context, sellerId, sku, attrName);

                // Path shape is name/number/rest: segment 1 is the attribute name used in the
                // patch path and segment 3 the remainder addressing the value.
                PathPattern attrPathPattern = new PathPattern(
                        "([_A-Za-z]+)\\/([0-9]+)\\/(.*)");
                PathPattern valuePathPattern = new PathPattern(
                        "(([_A-Za-z0-9]+)([\\/])*)");
                // Rows of the same group share one patch index; new groups get consecutive indexes
                // from 0 in first-seen order.
                HashMap<String, Integer> attrToIndex = new HashMap<>(); // map of attribute group to index for patches
                HashMap<String, String> attrForUpdate = new HashMap<>(); // map to allow searching for attributes
                int index = 0;

                // add the attributes and values to update to the update request map
                attrForUpdate.put(getColumnValue(parsed, "AttributeName", true),
                        getColumnValue(parsed, "AttributeValue".toLowerCase(), true));

                HashMap<String, Integer> attrPathsColIdx = null;
                // Zero rows leave only productType in the body.
                while (attrPaths.next()) {
                    // Column positions are looked up once from the first row's metadata rather
                    // than assumed.
                    if (attrPathsColIdx == null) {
                        attrPathsColIdx = new HashMap<>();
                        ColumnMeta[] cols = attrPaths.getColumnMetas();
                        for (int i = 0; i < cols.length; i++) {
                            attrPathsColIdx.put(cols[i].getName(), i);
                        }
                    }

                    String attrPath = (String) attrPaths.getValue(attrPathsColIdx.get("AttributePath"), Types.VARCHAR);
                    String attrValue = (String) attrPaths.getValue(attrPathsColIdx.get("AttributeValue"), Types.VARCHAR);
                    String attrName_found = (String) attrPaths.getValue(attrPathsColIdx.get("AttributeName"), Types.VARCHAR);
                    String attrGroup = (String) attrPaths.getValue(attrPathsColIdx.get("AttributeGroup"), Types.VARCHAR);

                    // Only the attribute named in the statement takes the new value; other group
                    // members are resent with their stored values.
                    if (attrForUpdate.size() > 0 && attrForUpdate.containsKey(attrName_found)) {
                        // substitute attribute value as passed in
                        attrValue = attrForUpdate.get(attrName_found);
                    }

                    JsonPointer attrPathParsed = attrPathPattern.parse(attrPath);

                    // find index in patches array
                    int idx;
                    if (!attrToIndex.containsKey(attrGroup)) {
                        attrToIndex.put(attrGroup, index);
                        idx = index++;
                    } else {
                        idx = attrToIndex.get(attrGroup);
                    }

                    // build values
                    target.add(JSONPATCHES_PATTERN + "[" + idx + "]" + "/op", "replace", ValueKind.STRING);
                    // Repeated for each row in a group; every row of a group writes the same op
                    // and path at that index.
                    target.add(JSONPATCHES_PATTERN + "[" + idx + "]" + "/path", "/attributes/" + attrPathParsed.getSegment(1), ValueKind.STRING);

                    // build pointer for value portion
                    JsonPointer valuePathParsed = valuePathPattern.parse(attrPathParsed.getSegment(3));
                    // Each row writes under value[n], n its path's index, at its own sub-path. A blank value or the
                    // literal text null (any case) is written as JSON null.
                    target.add(JSONPATCHES_PATTERN + "[" + idx +"]" + "/value[" + attrPathParsed.getSegment(2) + "]" + buildJsonPointer(valuePathParsed),
                            attrValue,
                            !(ConfigReader.isBlank(attrValue) || ConfigReader.equalsIgnoreCase(attrValue, "null"))
                                    ? ValueKind.STRING : ValueKind.NULL);
                }
            } catch (Exception ex) {
                // Any failure while querying or parsing paths reaches the caller as a
                // ProviderException.
                throw ErrorWrapper.wrap(ex);
            }

            // Keys are written back so SellerId and SKU are returned with the result.
            keyValues.put("SellerId", new NamedValue("SellerId", sellerId));
            keyValues.put("SKU", new NamedValue("SKU", sku));
        }
        return target.toString();
    }

    /**
     * Execute a query for all attributes attached to the attribute group.
     * @return Returns the response from executing the attribute query.
     * @throws Exception
     */
    private ResultCursor queryAttributes(ProviderConnection conn, String sellerId, String sku, String attrName) throws Exception {
        // first call to get the AttributeGroup of the attribute
        SelectQuery attrPathQuery = buildAttributeQuery(conn, sellerId, sku);

        // The same ExpressionList is reused; the second query's columns are appended after
        // AttributeGroup.
        ExpressionList columns = new ExpressionList<>();
        columns.add(new NamedExpression("AttributeGroup"));
        attrPathQuery.setColumns(columns);
        ComparisonExpression comparison = new ComparisonExpression(new NamedExpression("AttributeName"),
                Operator.EQUAL,
                new Literal(ValueType.STRING, attrName));
        attrPathQuery.where(comparison);

        // do attribute Group
        SqlStatement stmt = SqlStatement.parse(attrPathQuery.toString());
        // First pass: look up the AttributeGroup of the named attribute.
        ResultCursor resp = conn.getExecutor().execute(
                new ExecuteRequest(conn, new StatementRequest(stmt, 1)),
                new ExecutionOptions(),0);

        // project the attributes for the group
        Literal[] group = new Literal[1];
        // If several rows match, only the last group is kept; if none match, group[0] stays null in
        // the IN list.
        while(resp.next()) {
            group[0] = new Literal(ValueType.STRING, (String) resp.getValue(0, Types.VARCHAR));
        }
        columns.add(new NamedExpression("AttributeName"));
        columns.add(new NamedExpression("AttributePath"));
        columns.add(new NamedExpression("AttributeValue"));
        // Second pass on the same derived query: IN on the found group returns all its attributes.
        attrPathQuery.setColumns(columns);

        comparison = new ComparisonExpression(new NamedExpression("AttributeGroup"),
                Operator.IN,
                new ValueList(group));
        attrPathQuery.where(comparison);

        // call execute
        stmt = SqlStatement.parse(attrPathQuery.toString());
        return conn.getExecutor().execute(
                new ExecuteRequest(conn, new StatementRequest(stmt, 1)),
                new ExecutionOptions(),0);
    }

    /**
     * Builds a SELECT over an inline VALUES table holding every attribute row of this seller and
     * SKU, so later filters run on that snapshot.
     */
    private SelectQuery buildAttributeQuery(ProviderConnection conn, String sellerId, String sku) throws Exception {
        // quotes in the values are doubled so they stay inside the string literals
        String subQuery = "SELECT AttributeName, AttributePath, AttributeGroup, AttributeValue FROM ListingsItemsAttributes WHERE SKU = '" + sku.replace("'", "''") + "' AND SellerId = '" + sellerId.replace("'", "''") + "'";
        SqlStatement stmt = SqlStatement.parse(subQuery);
        ResultCursor resp = conn.getExecutor().execute(
                new ExecuteRequest(conn, new StatementRequest(stmt, 1)),
                new ExecutionOptions(), 0);

        // select * from (values (a, b, c), (d, e, f)) as valuesTable(val1, val2, val3);

        ExpressionList columns = new ExpressionList<>();
        columns.add(new NamedExpression("AttributeName"));
        columns.add(new NamedExpression("AttributePath"));
        columns.add(new NamedExpression("AttributeGroup"));
        columns.add(new NamedExpression("AttributeValue"));

        HashMap<String, Integer> colNameToIndex = null;
        ExpressionList values = new ExpressionList<>();
        while (resp.next()) {
            if (null == colNameToIndex) {
                colNameToIndex = new HashMap<>();
                ColumnMeta[] metas = resp.getColumnMetas();
                for (int i = 0; i < metas.length; i++) {
                    colNameToIndex.put(metas[i].getName(), i);
                }
            }
            // Order must match the columns list above: name, path, group, value.
            Literal[] valueLiterals = new Literal[4];
            valueLiterals[0] = new Literal(ValueType.STRING, (String) resp.getValue(colNameToIndex.get("AttributeName"), Types.VARCHAR));
            valueLiterals[1] = new Literal(ValueType.STRING, (String) resp.getValue(colNameToIndex.get("AttributePath"), Types.VARCHAR));
            valueLiterals[2] = new Literal(ValueType.STRING, (String) resp.getValue(colNameToIndex.get("AttributeGroup"), Types.VARCHAR));
            valueLiterals[3] = new Literal(ValueType.STRING, (String) resp.getValue(colNameToIndex.get("AttributeValue"), Types.VARCHAR));
            values.add(new ValueList(valueLiterals));
        }
        SelectQuery derivedTableQueryRoot = new SelectQuery(null);
        DerivedTable derivedTable = new DerivedTable("VALUES_DERIVED_TABLE",
                "ListingsItemsAttributes",
                values,
                columns);

        // No where, join or order: the derived table is the whole source until queryAttributes
        // adds a filter.
        derivedTableQueryRoot.setFrom(SelectBuilder.named("VALUES_DERIVED_TABLE")
                .table("ListingsItemsAttributes")
                .where(null)
                .join(null)
                .orderBy(null)
                .derived(derivedTable)
                .build());

        return derivedTableQueryRoot;
    }

    /**
     * Build the JSON pointer for the value.
     * @param pointer Represents the pointer used by patches to identify the value.
     * @return Returns the JSON pointer for the value.
     */
    private String buildJsonPointer(JsonPointer pointer) {
        StringBuilder builder = new StringBuilder();

        // do-while always appends the first segment, so an empty pointer still yields one step.
        // Numeric keys become array indexes, others object keys, e.g. a,0,b gives /a[0]/b.
        do {
            String key = pointer.getSegment(2);

            if (ConfigReader.isNumeric(key)) {
                builder.append("[").append(key).append("]");
            } else {
                builder.append("/").append(key);
            }
        } while(pointer.hasNext());

        return builder.toString();
    }

    /**
     * A missing column throws when required, else yields "". A present but blank value is returned
     * as is when not required.
     */
    private String getColumnValue(Hashtable keys, String columnName, boolean required)
            throws ProviderException {
        NamedValue value =
                ((NamedValue)keys.get(ConfigReader.normalizeKey(columnName)));
        if(null == value) {
            if (required) {
                throw ColumnErrors.missing(columnName);
            } else {
                return "";
            }
        }

        String strValue = value.getValue();
        if (required && ConfigReader.isBlank(strValue)) {
            throw ColumnErrors.missing(columnName);
        }

        return strValue;
    }

}
