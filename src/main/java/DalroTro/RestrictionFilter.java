/*
 * Decides which WHERE criteria of a query against the marketplace tables are sent to the service
 * and which stay on the client. The constructor fills static tables of key columns and date-range
 * specs keyed by lower-case table name. createQueryBuilder loads the table's schema and builds an
 * SpApiQueryBuilder, which restrictionFor, isSortableBy and applyDateRange then consult. Failures
 * along the way are recorded in error or in the query builder, and fetchResult rethrows the
 * builder's error after the base fetch.
 */
package DalroTro;

import java.util.Hashtable;
import java.util.List;

/**
 * Applies key-column and date-range criteria before requesting data from the Amazon Marketplace service.
 */
public class RestrictionFilter extends BaseQuery {

    // Key columns per table whose values can be sent to the service directly
    public static final Hashtable<String, String[]> keyFieldsByTable = new Hashtable<>();

    // Stores the filter's from date and to date that need to be checked, and the max date range supported by the filter
    public static final Hashtable<String, DateRangeSpec> dateRangeFilters = new Hashtable<>();

    // Filters on "table.column" that the service ignores when one of the listed columns is also filtered; such a
    // filter is then checked on the client too. No table of the schema has one yet.
    public static final Hashtable<String, String[]> relatedColumns = new Hashtable<>();

    // The identifier types of CatalogItems, in the order the first one filtered is sent as identifiersType.
    public static final String[] identifierTypes = {"ASIN", "EAN", "GTIN", "ISBN", "JAN", "MINSAN", "SKU", "UPC"};

    /**
     * Schema loaded in createQueryBuilder; it stays null if the lookup failed, and isSortableBy
     * then falls back to the base class.
     */
    private TableDefinition sortableSchema;

    /**
     * Registers the key columns and the date range filters of the supported tables.
     */
    public RestrictionFilter() {
        // Keys are lower-case table names, matching the lower-casing in restrictionFor; each value
        // lists the columns whose criteria are sent to the service.
        keyFieldsByTable.put("orders", new String[]{"marketplaceid"});
        keyFieldsByTable.put("transactions", new String[]{"marketplaceid"});
        keyFieldsByTable.put("orderitems", new String[]{"amazonorderid"});
        keyFieldsByTable.put("listingsitems", new String[]{"sku"});
        keyFieldsByTable.put("listingsitemsattributes", new String[]{"sku"});
        keyFieldsByTable.put("listingsitemsissues", new String[]{"sku"});
        keyFieldsByTable.put("listingsitemsoffers", new String[]{"sku"});
        keyFieldsByTable.put("listingsitemssummaries", new String[]{"sku"});
        keyFieldsByTable.put("destinations", new String[]{"destinationid"});
        keyFieldsByTable.put("subscriptions", new String[]{"notificationtype", "subscriptionid"});
        keyFieldsByTable.put("productpricing", new String[]{"sellersku", "asin"});
        keyFieldsByTable.put("competitivepricing", new String[]{"sellersku", "asin"});
        keyFieldsByTable.put("outboundfulfillmentspreview", new String[]{"shippingspeedcategory"});
        keyFieldsByTable.put("catalogitems", new String[]{"asin", "ean", "gtin", "isbn", "jan", "minsan", "sellersku", "upc", "marketplaceasin"});
        keyFieldsByTable.put("inboundshipmentitems", new String[]{"shipmentid"});
        keyFieldsByTable.put("inboundshipmentpreorders", new String[]{"shipmentid"});
        keyFieldsByTable.put("inboundshipmenttransportdetails", new String[]{"shipmentid"});
        keyFieldsByTable.put("itemoffers", new String[]{"asin", "itemcondition"});
        keyFieldsByTable.put("listingoffers", new String[]{"sellersku", "itemcondition"});
        keyFieldsByTable.put("inboundpackingoptions", new String[]{"inboundplanid"});
        keyFieldsByTable.put("inboundplacementoptions", new String[]{"inboundplanid"});
        keyFieldsByTable.put("inboundplanboxes", new String[]{"inboundplanid"});
        keyFieldsByTable.put("inboundplanitems", new String[]{"inboundplanid"});
        keyFieldsByTable.put("inboundplanpallets", new String[]{"inboundplanid"});
        keyFieldsByTable.put("inboundplan", new String[]{"inboundplanid"});
        keyFieldsByTable.put("inboundtransportationoptions", new String[]{"inboundplanid"});
        keyFieldsByTable.put("inboundpackinggroupboxes", new String[]{"inboundplanid", "packageid"});
        keyFieldsByTable.put("inboundpackinggroupitems", new String[]{"inboundplanid", "packinggroupid"});
        keyFieldsByTable.put("inboundoperationstatus", new String[]{"operationid"});
        keyFieldsByTable.put("inbounddeliverywindowoptions", new String[]{"inboundplanid", "shipmentid"});
        keyFieldsByTable.put("inbounddeliverychallandocument", new String[]{"inboundplanid", "shipmentid"});
        keyFieldsByTable.put("inboundshipmentboxes", new String[]{"inboundplanid", "shipmentid"});
        keyFieldsByTable.put("inboundshipmentpallets", new String[]{"inboundplanid", "shipmentid"});

        // Both date specs share the same maximum window; transactions uses one column for both
        // ends, while financialeventgroups has separate start and end columns.
        dateRangeFilters.put("transactions", new DateRangeSpec("posteddate", "posteddate", 15465600L));
        dateRangeFilters.put(
                "financialeventgroups",
                new DateRangeSpec("financialeventgroupstartdate", "financialeventgroupenddate", 15465600L));
    }

    @Override
    public ExecutionResult fetchResult(ExecutionContext context) throws Exception {
        // The base fetch runs first; if the SpApiQueryBuilder recorded an error meanwhile, that
        // error is thrown instead of returning the result.
        ExecutionResult r = super.fetchResult(context);
        if (queryBuilder != null && queryBuilder instanceof SpApiQueryBuilder) {
            SpApiQueryBuilder qb = (SpApiQueryBuilder) queryBuilder;
            if (qb.getError() != null)
                throw qb.getError();
        }
        return r;
    }

    @Override
    protected RestQueryBuilder createQueryBuilder(ProviderConnection connection, SelectStatement nativeQuery) {
        try {
            // The schema is kept in a field for isSortableBy. UseSandbox, false when unset, picks
            // the builder's test mode.
            sortableSchema = SchemaManager.getSchema(settings, nativeQuery.getTableName(), true);
            boolean testmode = StringUtil.toBoolean(settings.getValue("UseSandbox"), false);
            return new SpApiQueryBuilder(nativeQuery, sortableSchema, sortableSchema, testmode);
        } catch (ProviderException pe) {
            // If the schema lookup fails, no cursor is returned and fetchResult throws the exception.
            error = pe;
            return null;
        }

    }

    @Override
    protected boolean isSortableBy(ParameterBinding binding, TableInfo table) {
        if (sortableSchema != null) {
            // other:sortableby is a comma-separated column list, and the binding's name must
            // appear in it.
            String sortables = sortableSchema.getProperty("other:sortableby");
            String[] sortableArr = StringUtil.split(sortables, ",");
            return StringUtil.contains(sortableArr, binding.getName());
        } else {
            return super.isSortableBy(binding, table);
        }
    }

    @Override
    protected Object restrictionFor(Criterion criterion, TableReference table, String value) throws ProviderException {
        // Only columns listed for the table are pushed to the service, matched case-insensitively;
        // any other column goes to the base class.
        String tableName = StringUtil.toLowerCase(table.getName());
        if (StringUtil.contains(keyFieldsByTable.get(tableName), value, true)) {
            // The operation name is null without an SpApiQueryBuilder, so it then matches none of
            // the listed operations.
            String operationName = queryBuilder != null && queryBuilder instanceof SpApiQueryBuilder
                    ? ((SpApiQueryBuilder) queryBuilder).getAction()
                    : null;
            // Orders take IN lists capped at 50 values and the three listed operations cap them at
            // 20. The orders check comes first, so orders keeps 50 whatever the operation.
            if (StringUtil.equalsText(tableName, "orders")) {
                return new Restriction(Restriction.Mode.RestrictedIn, 50);
            }
            if (StringUtil.contains(new String[]{"ListPricing", "listfulfillmentspreview", "listmatchingcatalogitems"}, operationName)) {
                return new Restriction(Restriction.Mode.RestrictedIn, 20);
            }
            // For subscriptions with parameters already collected, a notificationType filter
            // clears them, while a subscriptionId filter returns null and is not pushed.
            if (StringUtil.equalsText(tableName, "subscriptions")) {
                Hashtable parameters = getParameters();
                if (parameters != null && parameters.size() > 0) {
                    if (StringUtil.equalsIgnoreCase(value, "notificationType")) {
                        getParameters().clear();
                    } else if (StringUtil.equalsIgnoreCase(value, "subscriptionId")) {
                        return null;
                    }
                }
            }
            // Every other key column becomes an Ultimate restriction with limit -1.
            return new Restriction(Restriction.Mode.Ultimate, -1);
        }


        return super.restrictionFor(criterion, table, value);

    }

    @Override
    protected void applyDateRange(SelectStatement q) {
        // Only tables with a DateRangeSpec get a range, and the table name is normalized before
        // the lookup.
        TableReference table = q.getTable();
        String tableName = StringUtil.normalize(table.getName());
        if (!dateRangeFilters.containsKey(tableName)) {
            return;
        }

        DateRangeSpec spec = dateRangeFilters.get(tableName);
        SpApiQueryBuilder sqb = (SpApiQueryBuilder) queryBuilder;

        DateBounds bounds = resolveDateBounds(spec, sqb);
        // This error is raised only when neither bound resolved to a value but the criteria still
        // name one of the date columns with a condition whose side has a filter name.
        if (isDateRangeMissing(bounds, spec)) {
            error = ErrorFactory.create("Cannot process the datetime range in the criteria. Make sure the range is specified and is connected with other conditions through the AND operator.");
        } else {
            // On success the range filter is added to the table and the filter mode is set to
            // Partial.
            RangeFilter filter = buildRangeFilter(bounds, spec);
            addRangeFilter(table, filter);
            setFilterMode(FilterMode.Partial);
        }
    }

    private DateBounds resolveDateBounds(DateRangeSpec spec, SpApiQueryBuilder sqb) {
        // The from value is taken from the first part of the from column's filter name, and the to
        // value from the second part of the to column's.
        String from = sqb.getParamValue(filterNamePart(spec.getFromField(), 0));
        String to = sqb.getParamValue(filterNamePart(spec.getToField(), 1));
        return new DateBounds(to, from);
    }

    private String filterNamePart(String filterName, int index) {
        // A filter name of the form "a,b" gives "a" for index 0 and "b" for index 1, while a name
        // without a comma serves both indexes.
        String resolved = getFilterName(filterName);
        String[] parts = StringUtil.split(resolved, ",");
        return parts.length > index ? parts[index] : resolved;
    }

    private boolean isDateRangeMissing(DateBounds bounds, DateRangeSpec spec) {
        // Any resolved bound makes the range usable, so no error is raised.
        if (bounds.hasAny()) {
            return false;
        }
        return matchesKeys(new String[]{spec.getToField(), spec.getFromField()});
    }

    private RangeFilter buildRangeFilter(DateBounds bounds, DateRangeSpec spec) {
        long window = spec.getMaxRange();
        String fromField = spec.getFromField();
        String toField = spec.getToField();

        // With no bound, the window ends now. With only a to-value, the start is one window
        // earlier; with only a from-value, the end is one window later. Both bounds need no
        // computed dates. Example: from-value F with window W yields a filter with a null from and
        // F plus W as to.
        if (!bounds.hasAny()) {
            return currentRangeFilter(window, fromField, toField);
        }
        if (!bounds.hasFrom()) {
            return filterBeforeDate(bounds.getTo(), window, fromField, toField);
        }
        if (!bounds.hasTo()) {
            return filterAfterDate(bounds.getFrom(), window, fromField, toField);
        }
        return new RangeFilter(window, fromField, toField);
    }

    private RangeFilter currentRangeFilter(long window, String fromField, String toField) {
        // The end is MarketplaceRequestHandler.defaultEndDate, and the start lies one window
        // before it.
        DateTime now = MarketplaceRequestHandler.defaultEndDate();
        DateTime since = offsetDate(now, -window);
        return new RangeFilter(window, fromField, toField, since, now);
    }

    private RangeFilter filterBeforeDate(String toValue, long window, String fromField, String toField) {
        // The computed start is passed with a null end, so RangeFilter receives only the derived
        // bound.
        DateTime to = parseDate(toValue);
        DateTime from = offsetDate(to, -window);
        return new RangeFilter(window, fromField, toField, from, null);
    }

    private RangeFilter filterAfterDate(String fromValue, long window, String fromField, String toField) {
        DateTime from = parseDate(fromValue);
        DateTime to = offsetDate(from, window);
        return new RangeFilter(window, fromField, toField, null, to);
    }

    /**
     * An unparseable date becomes null, and offsetDate passes null through; its error is thrown
     * before any request is sent.
     */
    private DateTime parseDate(String value) {
        try {
            return DateTime.parse(value);
        } catch (ProviderException pe) {
            error = pe;
            return null;
        }
    }

    private DateTime offsetDate(DateTime base, long window) {
        if (base == null) {
            return null;
        }
        // Cloned so that adding the window leaves the parsed or current date unchanged.
        DateTime result = (DateTime) base.clone();
        result.add(window);
        return result;
    }

    private String getFilterName(String fieldName) {
        try {
            // Returns the column's other:filtername property, or the column name when that
            // property is empty, and an empty string if the column lookup throws.
            return StringUtil.defaultIfEmpty(columnSchema.getColumn(fieldName).getProperty("other:filtername"), fieldName);
        } catch (ProviderException e) {
            return "";
        }
    }

    private boolean matchesKeys(String[] keys) {
        // No criteria means no date column is filtered, so the range is not reported missing.
        if (criteria == null) {
            return false;
        }
        // True as soon as any criterion names one of the keys, compared case-insensitively, with a filter name part
        // for its side (FinancialEventGroupEndDate's ",FinancialEventGroupStartedBefore" has none for > or >=).
        for (Criterion r : (List<Criterion>) criteria) {
            // > and >= are lower bounds and use filter name part 0; every other operator uses part
            // 1.
            boolean lower = r.getOperator() == Operator.BIGGER || r.getOperator() == Operator.BIGGER_EQUAL;
            if (StringUtil.contains(keys, r.getColumnName(), true) && !filterNamePart(r.getColumnName(), lower ? 0 : 1).isEmpty()) {
                return true;
            }
        }
        return false;
    }
}
