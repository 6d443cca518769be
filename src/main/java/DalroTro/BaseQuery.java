package DalroTro;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

// The provider query that reads one API table of a SELECT from the service (RestrictionFilter is the provider's one).
/**
 * Reads the rows of one API table of a SELECT from the service (RestrictionFilter is the provider's one). It takes
 * the WHERE's conditions joined by AND on the table's columns into a copy of the statement, adds the parent keys of
 * a child table (its subquery is run first), lets the query builder (createQueryBuilder) pick what the service filters,
 * bounds a date-window table (applyDateRange), and splits the conditions on key columns into one request per value
 * or per batch of values (restrictionFor). Each request runs MarketplaceRequestHandler as an operation, page by page
 * through the next tokens; its rows become the table's rows. The statement's WHERE is evaluated again on the client
 * unless the service took all of it (FilterMode.Full).
 */
public abstract class BaseQuery {
  /**
   * A single shared mapper is used only for readTree, which Jackson allows from several threads at
   * once.
   */
  private static final ObjectMapper MAPPER = new ObjectMapper();

  protected ConnectionSettings settings;
  protected ProviderConnection connection;
  protected StatementContext statementContext;
  protected SelectStatement statement;
  protected TableReference table;
  protected ParameterList parameterValues;
  /** The query builder of the table's statement, from createQueryBuilder. */
  protected RestQueryBuilder queryBuilder;
  /** The table's schema. */
  protected TableDefinition columnSchema;
  /** The Criterion list: the conditions joined by AND on the table's columns. */
  protected List criteria = new ArrayList();
  /** An error found while the request is planned; thrown before any request is sent. */
  protected ProviderException error;
  protected FilterMode filterMode = FilterMode.Full;
  /** The restrictions of the key columns collected so far, by lower-case column name. */
  private final Hashtable parameters = new Hashtable();
  /** The parent rows a subquery gave, by lower-case key value: the child rows take their missing columns from them. */
  private final Map<String, Map<String, String>> parentRows = new LinkedHashMap<String, Map<String, String>>();
  private final List<String> parentKeyColumns = new ArrayList<String>();
  private SelectStatement query;
  /** Whether the requests are one per value of a key: a value the service does not know then gives no rows. */
  private boolean keyedRequests;
  /** The date window of a date-window table (applyDateRange), or null. */
  private RangeFilter range;

  /** The rows of the table for the statement (parameters: the values of its ? and @name). */
  public ResultCursor read(StatementContext context, SelectStatement select, TableReference table, ParameterList parameters)
      throws SQLException {
    this.statementContext = context;
    this.connection = context.getConnection();
    this.settings = connection.getSettings();
    this.statement = select;
    this.table = table;
    this.parameterValues = parameters == null ? new ParameterList() : parameters;
    try {
      return fetchResult(new ExecutionContext(null, null, null, null)).getCursor();
    } catch (SQLException e) {
      // SQLExceptions pass through unchanged. Any other exception is wrapped with SQLState HY000
      // and keeps its cause.
      throw e;
    } catch (Exception e) {
      throw new SQLException(ConfigReader.getErrorMessage(e), "HY000", e);
    }
  }

  public ExecutionResult fetchResult(ExecutionContext context) throws Exception {
    ItemOperations operations = new ItemOperations(context);
    operations.setObject("connection", connection);
    // columnSchema must be set before providerStatement, which checks columns against it.
    columnSchema = statementContext.findTable(table.getName());
    query = providerStatement();
    // This is true only with no joins and when every AND condition of the WHERE made it into the
    // copy. It is counted before applyDateRange can add window conditions to the query.
    boolean wholeWhere = statement.getJoins().isEmpty()
        && andLeaves(statement.getCriteria(), new ArrayList<AbstractHandler>()).size() == andLeaves(query.getCriteria(), new ArrayList<AbstractHandler>()).size();
    new OrderLastUpdateFilter(connection, statementContext.getSchemaManager()).applyTo(query, table);
    // With anyOf, the comparisons inside OR branches are collected too. plan and windows later use
    // only those that are top-level leaves.
    criteria = collectCriteria(query.getCriteria(), new ArrayList<Criterion>(), true);
    queryBuilder = createQueryBuilder(connection, query);
    if (queryBuilder == null) {
      // An error set while the builder was created is preferred over the generic message.
      throw error != null ? error : Errors.create("The schema of '" + table.getName() + "' cannot be read.");
    }
    // When the service cannot apply every filter, the WHERE is evaluated again on the client.
    if (!queryBuilder.checkFilters(new Filter(query.getCriteria()))) {
      setFilterMode(FilterMode.Partial);
    }
    applyDateRange(query);
    // An error from applyDateRange is thrown here, before any request is sent.
    if (error != null) {
      throw error;
    }
    List<DataValue[]> rows = new ArrayList<DataValue[]>();
    // a table whose schema file names no API call (as one that CREATE TABLE writes into Location) has nothing to ask for
    boolean called = !ConfigReader.isNullOrEmpty(columnSchema.getAttribute("other:action"));
    for (SelectStatement request : called ? plan(query) : new ArrayList<SelectStatement>()) {
      fetchRows(operations, request, rows);
    }
    ResultCursor cursor = new ResultCursor(columnSchema.getAll(), rows);
    // the service took every condition of the statement's WHERE: the rows fit it, filter-only columns and all
    if (wholeWhere && filterMode == FilterMode.Full) cursor.setFilterMode(FilterMode.Full);
    return new ExecutionResult(cursor);
  }

  /** The query builder that decides the requests of the statement. */
  protected abstract RestQueryBuilder createQueryBuilder(ProviderConnection connection, SelectStatement nativeQuery);

  /** Whether the service can sort by the ORDER BY column; no by default. */
  protected boolean isSortableBy(ParameterBinding binding, TableInfo table) {
    return false;
  }

  /** How a condition on a key column is sent (a Restriction), or null to send it as it is. */
  protected Object restrictionFor(Criterion criterion, TableReference table, String value) throws ProviderException {
    return null;
  }

  /** Bounds the date window of a date-window table; nothing by default. */
  protected void applyDateRange(SelectStatement q) {
  }

  /** Adds the window's missing bounds to the provider's statement as conditions on the date columns; a range given whole is cut into windows. */
  protected void addRangeFilter(TableReference table, RangeFilter filter) {
    // range must be set before plan runs, since plan cuts windows only when it is set.
    range = filter;
    if (filter.getFrom() != null) {
      // The window is half-open: the start is included and the end is excluded.
      query.addCondition(dateCondition(filter.getFromField(), Operator.BIGGER_EQUAL, filter.getFrom()));
    }
    if (filter.getTo() != null) {
      query.addCondition(dateCondition(filter.getToField(), Operator.SMALLER, filter.getTo()));
    }
  }

  protected void setFilterMode(FilterMode filterMode) {
    this.filterMode = filterMode;
  }

  public FilterMode getFilterMode() {
    return filterMode;
  }

  protected Hashtable getParameters() {
    return parameters;
  }

  private ComparisonExpression dateCondition(String field, Operator operator, DateTime date) {
    return new ComparisonExpression(new ColumnReference(null, columnName(field)), operator,
        new Literal(ValueType.STRING, date.toUniversal().format("yyyy-MM-dd'T'HH:mm:ss'Z'")));
  }

  /** A copy of the statement on the table alone: its ORDER BY and the conditions joined by AND that name only the table's columns, parameters read. */
  private SelectStatement providerStatement() throws SQLException {
    EvaluationContext evaluation = new EvaluationContext(parameterValues, statementContext.isCaseSensitive());
    SelectStatement copy = new SelectStatement();
    copy.table = table;
    // A joined table's alias replaces this one in the loop below.
    copy.alias = table == statement.getTable() ? statement.getAlias() : null;
    copy.columns.addAll(statement.getColumns());
    copy.orderBy.addAll(statement.getOrderBy());
    for (SelectStatement.Join join : statement.getJoins()) {
      if (join.table == table) copy.alias = join.alias;
    }
    if (statement.getJoins().isEmpty()) {
      // Only without joins is a column missing from the schema treated as an error. With joins, it
      // may belong to another table.
      checkColumns(statement.getCriteria());
    }
    // The main table, or a statement without joins, takes the WHERE's AND conditions. A joined
    // table takes only the ON conditions of its INNER join.
    if (table == statement.getTable() || statement.getJoins().isEmpty()) {
      for (AbstractHandler leaf : andLeaves(statement.getCriteria(), new ArrayList<AbstractHandler>())) {
        if (ownColumnsOnly(leaf, copy.alias)) copy.addCondition((AbstractHandler) RequestBodyBuilder.bound(leaf, evaluation));
      }
    } else {
      for (SelectStatement.Join join : statement.getJoins()) {
        if (join.table != table || !"INNER".equalsIgnoreCase(join.type)) continue;
        for (AbstractHandler leaf : andLeaves(join.condition, new ArrayList<AbstractHandler>())) {
          if (ownColumnsOnly(leaf, copy.alias)) copy.addCondition((AbstractHandler) RequestBodyBuilder.bound(leaf, evaluation));
        }
      }
    }
    return copy;
  }

  /** A statement on the table alone names only its columns: no request is sent for one that names another. */
  private void checkColumns(Expression node) throws SQLException {
    if (node instanceof ColumnReference && !columnSchema.hasColumn(((ColumnReference) node).getName())) {
      throw new SQLException("The column '" + ((ColumnReference) node).getName() + "' was not found.", "42S22");
    } else if (node instanceof ComparisonExpression) {
      checkColumns(((ComparisonExpression) node).getLeft());
      checkColumns(((ComparisonExpression) node).getRight());
    } else if (node instanceof LogicalExpression) {
      checkColumns(((LogicalExpression) node).getLeft());
      checkColumns(((LogicalExpression) node).getRight());
    }
  }

  /** The conditions joined by AND (a node that is no AND is its own one leaf; none for null). */
  static List<AbstractHandler> andLeaves(AbstractHandler node, List<AbstractHandler> leaves) {
    // For example, a AND (b AND c) gives [a, b, c], while a OR b stays one leaf.
    if (node instanceof LogicalExpression && ((LogicalExpression) node).getConnective() == LogicalOperator.And) {
      andLeaves((AbstractHandler) ((LogicalExpression) node).getLeft(), leaves);
      andLeaves((AbstractHandler) ((LogicalExpression) node).getRight(), leaves);
    } else if (node != null) {
      leaves.add(node);
    }
    return leaves;
  }

  /** Whether every column the condition names is a column of the table, qualified (if at all) by its name or alias. */
  private boolean ownColumnsOnly(Expression node, String alias) {
    if (node instanceof ColumnReference) {
      ColumnReference column = (ColumnReference) node;
      String qualifier = column.getQualifier();
      return columnSchema.hasColumn(column.getName())
          && (qualifier == null || qualifier.equalsIgnoreCase(alias) || qualifier.equalsIgnoreCase(table.getName()));
    }
    if (node instanceof ComparisonExpression) {
      ComparisonExpression comparison = (ComparisonExpression) node;
      return ownColumnsOnly(comparison.getLeft(), alias) && (comparison.getRight() == null || ownColumnsOnly(comparison.getRight(), alias));
    }
    if (node instanceof LogicalExpression) {
      LogicalExpression logical = (LogicalExpression) node;
      return ownColumnsOnly(logical.getLeft(), alias) && (logical.getRight() == null || ownColumnsOnly(logical.getRight(), alias));
    }
    if (node instanceof ValueList) {
      for (Expression item : ((ValueList) node).getItems()) {
        if (!ownColumnsOnly(item, alias)) return false;
      }
      return true;
    }
    // Any other node, such as a function or a subquery, keeps the condition out of the copy.
    return node instanceof Literal || node instanceof ParameterReference;
  }

  /** The conditions that compare a column with values, or give it by a subquery: those joined by AND, or (anyOf) all. */
  private static List<Criterion> collectCriteria(AbstractHandler node, List<Criterion> found, boolean anyOf) throws ProviderException {
    for (AbstractHandler leaf : andLeaves(node, new ArrayList<AbstractHandler>())) {
      if (anyOf && leaf instanceof LogicalExpression) {
        collectCriteria((AbstractHandler) ((LogicalExpression) leaf).getLeft(), found, true);
        if (((LogicalExpression) leaf).getRight() != null) collectCriteria((AbstractHandler) ((LogicalExpression) leaf).getRight(), found, true);
      } else if (leaf instanceof SubqueryExpression) {
        found.add(new Criterion(((SubqueryExpression) leaf).getColumnName(), Operator.IN, null, leaf));
      } else if (leaf instanceof ComparisonExpression && ((ComparisonExpression) leaf).getLeft() instanceof ColumnReference) {
        ComparisonExpression comparison = (ComparisonExpression) leaf;
        List<String> values = new ArrayList<String>();
        Expression right = comparison.getRight();
        // A right side that is not a value list is treated as one item. A null right side is not a
        // Literal, so the condition is dropped.
        for (Expression item : right instanceof ValueList ? ((ValueList) right).getItems() : new Expression[] { right }) {
          if (!(item instanceof Literal)) {
            // If one item is not a literal, the whole condition is skipped, not just that item.
            values = null;
            break;
          }
          try {
            values.add(item.getValue().asString(null));
          } catch (Exception e) {
            throw ExceptionUtil.wrap(e);
          }
        }
        if (values != null) {
          found.add(new Criterion(((ColumnReference) comparison.getLeft()).getName(), comparison.getOperator(), values, leaf));
        }
      }
    }
    return found;
  }

  /** The statements of the requests: one per value, or per batch of values, of each restricted key condition. */
  private List<SelectStatement> plan(SelectStatement query) throws Exception {
    List<List<AbstractHandler>> plans = new ArrayList<List<AbstractHandler>>();
    plans.add(andLeaves(query.getCriteria(), new ArrayList<AbstractHandler>()));
    for (Criterion criterion : (List<Criterion>) criteria) {
      // && binds tighter than ||, so a criterion is skipped when it is neither = nor IN, or when
      // it is not a top-level leaf.
      if (criterion.getOperator() != Operator.EQUAL && criterion.getOperator() != Operator.IN || !plans.get(0).contains(criterion.getCondition())) {
        continue;
      }
      // A subquery runs the parent table's query now, before any request for this table.
      List<String> values = criterion.isSubquery() ? runSubquery((SubqueryExpression) criterion.getCondition()) : criterion.getValues();
      Object restriction = restrictionFor(criterion, table, criterion.getColumnName());
      // The batch size comes from the Restriction. A subquery without one sends all its values at
      // once. Otherwise -1 means the condition is sent as it is.
      int size = restriction instanceof Restriction ? ((Restriction) restriction).batchSize() : criterion.isSubquery() ? Integer.MAX_VALUE : -1;
      if (restriction != null) {
        // The restriction is recorded even when the condition is not split.
        parameters.put(criterion.getColumnName().toLowerCase(), restriction);
      }
      if (size < 0) {
        continue;
      }
      // No values, such as a parent query with no rows, means no request at all and no rows.
      if (values.isEmpty()) {
        return new ArrayList<SelectStatement>();
      }
      List<List<AbstractHandler>> split = new ArrayList<List<AbstractHandler>>();
      for (List<AbstractHandler> plan : plans) {
        // With 5 values and size 2, the batches are [0,2), [2,4) and [4,5), so each existing plan
        // becomes 3 plans. Two keys with 3 and 2 batches give 6 requests.
        for (int start = 0; start < values.size(); start += size) {
          List<String> batch = values.subList(start, Math.min(values.size(), start + Math.max(size, 1)));
          List<AbstractHandler> leaves = new ArrayList<AbstractHandler>(plan);
          // In each copy, the original condition is swapped for =, or IN, on this batch.
          leaves.set(leaves.indexOf(criterion.getCondition()), keyCondition(criterion.getColumnName(), batch));
          split.add(leaves);
        }
      }
      plans = split;
      // Keyed requests make a "notfound" answer count as no rows instead of an error.
      keyedRequests = true;
    }
    // Windows are cut after the key split, so every key request is repeated for every window.
    if (range != null) plans = windows(plans);
    List<SelectStatement> requests = new ArrayList<SelectStatement>();
    for (List<AbstractHandler> leaves : plans) {
      SelectStatement request = new SelectStatement();
      request.table = query.table;
      request.alias = query.alias;
      request.columns.addAll(query.columns);
      request.orderBy.addAll(query.orderBy);
      for (AbstractHandler leaf : leaves) request.addCondition(leaf);
      requests.add(request);
    }
    return requests;
  }

  /**
   * Each plan once per window of at most the range filter's size between the bounds that its conditions on the date
   * columns give (from column > or >= from, a date column < or <= to; a >= on the to column, as
   * FinancialEventGroupEndDate's, starts no window): the first keeps the from condition, the last the to
   * condition, the others are bounded by ">= window start" and "< window end".
   */
  private List<List<AbstractHandler>> windows(List<List<AbstractHandler>> plans) throws ProviderException {
    Criterion lower = null;
    Criterion upper = null;
    for (Criterion criterion : (List<Criterion>) criteria) {
      String column = criterion.getColumnName();
      // Only top-level, single-valued conditions on the range's from or to field count as bounds.
      if (!plans.get(0).contains(criterion.getCondition()) || criterion.getValues().size() != 1
          || !column.equalsIgnoreCase(range.getFromField()) && !column.equalsIgnoreCase(range.getToField())) continue;
      // A lower bound must be on the from field, while an upper bound may be on either field. When
      // there are several, the last one wins.
      if ((criterion.getOperator() == Operator.BIGGER || criterion.getOperator() == Operator.BIGGER_EQUAL)
          && column.equalsIgnoreCase(range.getFromField())) lower = criterion;
      if (criterion.getOperator() == Operator.SMALLER || criterion.getOperator() == Operator.SMALLER_EQUAL) upper = criterion;
    }
    // Without both bounds, the plans are sent uncut as one request each.
    if (lower == null || upper == null) return plans;
    // With from >= day 0, to < day 10 and a 3-day window, the windows are [0,3), [3,6), [6,9) and
    // [9,10). The last window keeps the original to condition.
    DateTime end = DateTime.parse(upper.getValues().get(0));
    List<List<AbstractHandler>> split = new ArrayList<List<AbstractHandler>>();
    for (List<AbstractHandler> plan : plans) {
      AbstractHandler from = lower.getCondition();
      // The start is parsed again for every plan, so each plan gets the same windows.
      DateTime next = DateTime.parse(lower.getValues().get(0));
      while (true) {
        next.add(range.getWindow());
        boolean last = next.compareTo(end) >= 0;
        List<AbstractHandler> leaves = new ArrayList<AbstractHandler>(plan);
        leaves.set(leaves.indexOf(lower.getCondition()), from);
        // dateCondition formats next at once, so moving next forward later does not change this
        // condition.
        if (!last) leaves.set(leaves.indexOf(upper.getCondition()), dateCondition(upper.getColumnName(), Operator.SMALLER, next));
        split.add(leaves);
        if (last) break;
        from = dateCondition(lower.getColumnName(), Operator.BIGGER_EQUAL, next);
      }
    }
    return split;
  }

  private String columnName(String name) {
    ColumnMeta column = columnSchema.findColumn(name);
    // The schema's spelling of the column is used. A name the schema lacks is kept as given.
    return column == null ? name : column.getName();
  }

  private AbstractHandler keyCondition(String column, List<String> values) {
    // One value gives =, several give IN. The values are always sent as string literals.
    if (values.size() == 1) {
      return new ComparisonExpression(new ColumnReference(null, columnName(column)), Operator.EQUAL, new Literal(ValueType.STRING, values.get(0)));
    }
    Expression[] items = new Expression[values.size()];
    for (int i = 0; i < items.length; i++) items[i] = new Literal(ValueType.STRING, values.get(i));
    return new ComparisonExpression(new ColumnReference(null, columnName(column)), Operator.IN, new ValueList(items));
  }

  /** Runs the parent's query of a child table's key: the distinct values of the parent column, its rows kept. */
  private List<String> runSubquery(SubqueryExpression subquery) throws Exception {
    SelectStatement parent = subquery.getQuery();
    String parentColumn = parent.getColumns().get(0).getName();
    // The same subclass is created through its no-argument constructor. Any reflection failure is
    // wrapped by read.
    BaseQuery nested = getClass().getDeclaredConstructor().newInstance();
    ResultCursor rows = nested.read(statementContext, parent, parent.getTable(), parameterValues);
    int key = rows.findColumn(parentColumn);
    List<String> values = new ArrayList<String>();
    // The child column is registered so that toRow can fill missing columns from the parent rows.
    parentKeyColumns.add(subquery.getColumnName());
    while (rows.next()) {
      String value = rows.getDataValue(key).asString(null);
      // Null and repeated values are skipped. Values that differ only in case stay separate
      // values, but they share one parent row, and the later row is kept.
      if (value == null || values.contains(value)) continue;
      values.add(value);
      Map<String, String> row = new LinkedHashMap<String, String>();
      for (int c = 0; c < rows.getColumns().length; c++) {
        row.put(rows.getColumns()[c].getName().toLowerCase(), rows.getDataValue(c).asString(null));
      }
      parentRows.put(value.toLowerCase(), row);
    }
    return values;
  }

  /** Runs the request of one statement, page by page, and adds its rows. */
  private void fetchRows(ItemOperations operations, SelectStatement request, List<DataValue[]> rows) throws Exception {
    MarketplaceRequestHandler handler = new MarketplaceRequestHandler();
    ConnectionSettings input = operations.createItem();
    input.set("url", columnSchema.getName());
    operations.setObject("query", new RequestCredentials(request, ApiKind.SP));
    ConnectionSettings[] items;
    try {
      items = operations.queryOperation(context -> fetchPages(handler, context), input);
    } catch (ProviderException e) {
      // Outside keyed requests, or for any other code, the error propagates.
      if (!keyedRequests || !"notfound".equals(e.getCode())) throw e;
      return;
    }
    Map<String, String> echoed = new LinkedHashMap<String, String>();
    // Without anyOf, only top-level conditions count, since a value inside an OR does not hold for
    // every row.
    for (Criterion criterion : collectCriteria(request.getCriteria(), new ArrayList<Criterion>(), false)) {
      ColumnMeta column = columnSchema.get(criterion.getColumnName());
      // Only a filter the service applies holds for every row it answers.
      if (criterion.getOperator() == Operator.EQUAL && column != null && "true".equalsIgnoreCase(column.getAttribute("other:filterable"))
          && (handler.client == null || !handler.client.isUntaken(ConfigReader.defaultIfEmpty(column.getAttribute("other:filtername"), column.getName())))) {
        echoed.put(criterion.getColumnName().toLowerCase(), criterion.getValues().get(0));
      }
    }
    if (handler.client != null) {
      for (Object name : handler.client.getEchoParams().keySet()) {
        // The request's own filter values win over the parameters the client echoes.
        echoed.putIfAbsent(name.toString().toLowerCase(), String.valueOf(handler.client.getEchoParams().get(name)));
      }
    }
    for (ConnectionSettings item : items) {
      // An attribute table yields one row for each leaf value instead of one row for each item.
      for (ConnectionSettings row : columnSchema.hasColumn("AttributePath") && columnSchema.hasColumn("AttributeGroup")
          ? attributeRows(item) : java.util.Collections.singletonList(item)) {
        rows.add(toRow(row, echoed));
      }
    }
  }

  /**
   * A listings item's attributes (ListingsItemsAttributes: a table with AttributeGroup and AttributePath columns) as
   * rows, one per value: the attribute is the group, the path its name, element index and steps to the value
   * ("item_name/0/value"), the name the path without indexes joined by '.' and without a last ".value" ("item_name",
   * "item_name.marketplace_id").
   */
  private static List<ConnectionSettings> attributeRows(ConnectionSettings item) throws ProviderException {
    List<ConnectionSettings> rows = new ArrayList<ConnectionSettings>();
    for (String group : item.getNames()) {
      try {
        JsonNode values = MAPPER.readTree(String.valueOf(item.get(group)));
        // Only a JSON array counts, and each element's index becomes part of the path.
        for (int i = 0; values.isArray() && i < values.size(); i++) attributeLeaves(values.get(i), group + "/" + i, group, rows);
      } catch (java.io.IOException e) {
        // a value that is not JSON is no attribute
      }
    }
    return rows;
  }

  private static void attributeLeaves(JsonNode node, String path, String group, List<ConnectionSettings> rows) {
    if (node.isContainerNode()) {
      java.util.Iterator<Map.Entry<String, JsonNode>> fields = node.fields();
      // An array walks its elements. An object walks its fields, since fields() is empty for an
      // array.
      for (int i = 0; node.isArray() && i < node.size(); i++) attributeLeaves(node.get(i), path + "/" + i, group, rows);
      while (fields.hasNext()) {
        Map.Entry<String, JsonNode> field = fields.next();
        attributeLeaves(field.getValue(), path + "/" + field.getKey(), group, rows);
      }
      return;
    }
    DataItem row = new DataItem();
    row.set("AttributeGroup", group);
    row.set("AttributePath", path);
    // For example, "a/0/b/2/value" gives "a.b", and "item_name/0/marketplace_id" gives
    // "item_name.marketplace_id".
    row.set("AttributeName", path.replaceAll("/\\d+(?=/|$)", "").replace('/', '.').replaceAll("\\.value$", ""));
    // A JSON null becomes SQL null. Any other leaf is kept as its text.
    row.set("AttributeValue", node.isNull() ? null : node.asText());
    rows.add(row);
  }

  /** The operation a request runs as: the handler builds the url from the statement and fetches each page. */
  private void fetchPages(MarketplaceRequestHandler handler, ServiceContext context) throws ProviderException {
    // execute must run first, because it creates the client and the input used below.
    handler.execute(context);
    SpApiQueryBuilder client = handler.client;
    String action = columnSchema.getAttribute("other:action");
    if (!ConfigReader.isNullOrEmpty(columnSchema.getAttribute("other:api"))) client.setResource(columnSchema.getAttribute("other:api"));
    client.setSubPath(columnSchema.getAttribute("other:operation"));
    client.setFullPath(columnSchema.getAttribute("other:fullurl"));
    client.setMarketplaceId(client.getEndpoint());
    client.setSellerId(ConfigReader.defaultIfEmpty(handler.input.get("SellerId"), settings.get("SellerId")));
    client.setApiGroup(client.getHost());
    for (SelectStatement.SortItem sort : statement.getOrderBy()) {
      if (sort.expression instanceof ColumnReference && columnSchema.hasColumn(((ColumnReference) sort.expression).getName())) {
        ColumnMeta column = columnSchema.findColumn(((ColumnReference) sort.expression).getName());
        // Only columns the subclass declares sortable are sent. The base declares none.
        if (isSortableBy(new ParameterBinding(sort.expression, column, false, false), columnSchema.getTableInfo())) {
          client.addOrderFilter(new OrderByColumn(column.getName(), sort.descending));
        }
      }
    }
    String url = client.build();
    if (client.getError() != null) {
      throw client.getError();
    }
    // A client that does not take the WHERE leaves it to the client-side check. The shown code
    // only ever lowers the mode to Partial.
    if (!client.takesWhere()) setFilterMode(FilterMode.Partial);
    handler.checkRdt();
    if (client.isFeesOperation(columnSchema.getName())) {
      // these reads are posted: the body holds the WHERE's values at their columns' other:postdataxpath, and the
      // other:default of a column that the WHERE does not name (ShippingRates' ChannelType)
      handler.method = "post";
      for (ColumnMeta column : columnSchema.getAll()) {
        // Only a column with both a default and a post path is added, and only when the WHERE did
        // not already set it.
        if (column.getAttribute("other:default") != null && column.getAttribute("other:postdataxpath") != null) client.addParamIfAbsent(column.getName());
      }
      handler.postData = client.serializeParams(true, new ResourceContext(connection.getSchemaProvider()));
    }
    String resultPath = handler.buildPath(action, client.getFilters());
    // the rows are the repeat element's elements, or the sub-repeat element's in each of them that holds one
    String repeat = columnSchema.getAttribute("other:repeatElement");
    // The sub-repeat element wins, then the repeat element, then the result path followed by the
    // base element.
    String dataPath = ConfigReader.defaultIfEmpty(columnSchema.getAttribute("other:subRepeatElement"),
        ConfigReader.defaultIfEmpty(repeat, resultPath + ConfigReader.defaultIfEmpty(columnSchema.getAttribute("other:baseelement"), "")));
    if (!ConfigReader.isNullOrEmpty(repeat) && !dataPath.equals(repeat)) dataPath = repeat + "," + dataPath;
    String pathUrl = ConfigReader.defaultIfEmpty(columnSchema.getAttribute("other:pathurl"), "");
    // The second test matches an alternative that ends in '}': "a,b/{Id}" plus "," contains "},".
    if (ConfigReader.isNullOrEmpty(repeat) && pathUrl.contains("{") || (pathUrl + ",").contains("},")) {
      // a path alternative names one item: the answer is the item itself, or the payload that holds it
      dataPath += "," + resultPath + ",/json";
    }
    String tokenPath = ConfigReader.defaultIfEmpty(columnSchema.getAttribute("other:pageTokenPath"),
        handler.nextTokenPath(action, resultPath).replaceAll("/{2,}", "/"));
    // A table that is not paged reads exactly one page.
    boolean paged = !ConfigReader.isNullOrEmpty(columnSchema.getAttribute("other:pageTokenPath")) || handler.isListOperation(action);
    // a table that names where its token is ("payload/NextToken") sends it back under that name; the 2024-03-20
    // inbound API takes its "pagination/nextToken" back as paginationToken
    String tokenName = ConfigReader.isNullOrEmpty(columnSchema.getAttribute("other:pageTokenPath")) ? handler.pageTokenName(action)
        : ConfigReader.contains(columnSchema.getAttribute("other:fullurl"), "inbound/fba/2024-03-20/", false) ? "paginationToken"
        : ConfigReader.xpathToName(columnSchema.getAttribute("other:pageTokenPath"));
    String token = null;
    Map<String, String> firstOfPage = null;
    while (true) {
      // The token is URL-encoded and appended with '&' when the URL already has a query, and with
      // '?' otherwise.
      handler.url = token == null ? url
          : url + (url.contains("?") ? "&" : "?") + tokenName + "=" + ConfigReader.urlEncode(token);
      handler.httpRequest.setDataPath(dataPath);
      handler.httpRequest.setTableName(columnSchema.getName());
      handler.input.set("pagetokenpath", tokenPath);
      List<Map<String, String>> page = new ArrayList<Map<String, String>>();
      handler.sendRequest(item -> page.add(valuesOf(item)));
      // A token the service ignores would otherwise loop forever on the same page. The repeated
      // page's rows are not pushed.
      if (token != null && !page.isEmpty() && page.get(0).equals(firstOfPage)) {
        // the service answered the first page again: it did not take the token
        return;
      }
      for (Map<String, String> row : page) {
        // Each row's values become the pushed item's attributes, so there is one push per row.
        for (Map.Entry<String, String> value : row.entrySet()) context.setTagAttribute(value.getKey(), value.getValue());
        context.push();
      }
      firstOfPage = page.isEmpty() ? null : page.get(0);
      String next = handler.input.get("rows@next");
      // Stopping on a missing token or a repeated token ends a loop the service would otherwise
      // keep going.
      if (!paged || ConfigReader.isNullOrEmpty(next) || next.equals(token)) {
        return;
      }
      token = next;
      client.setNextToken(token);
      url = client.build();
    }
  }

  private static Map<String, String> valuesOf(ConnectionSettings item) {
    Map<String, String> values = new LinkedHashMap<String, String>();
    for (String name : item.getNames()) {
      // The token is left out, so the same row on two pages compares equal even if an item carries
      // a different token.
      if (!name.equalsIgnoreCase("rows@next")) values.put(name, item.get(name));
    }
    return values;
  }

  /**
   * A pushed item as a row of the table: each column's value at its path (the first of its alternatives, as
   * "sellerEligible,isEligible", that the item holds), else the value of a filter the service applied, else the parent row's.
   */
  private DataValue[] toRow(ConnectionSettings item, Map<String, String> echoed) throws ProviderException {
    Map<String, String> values = new LinkedHashMap<String, String>();
    for (String name : item.getNames()) {
      // Names are lower-cased so that paths match without regard to case. A name that differs only
      // in case overwrites the earlier one.
      values.put(name.toLowerCase(), item.get(name));
    }
    ColumnMeta[] columns = columnSchema.getAll();
    String[] texts = new String[columns.length];
    for (int c = 0; c < columns.length; c++) {
      String path = ConfigReader.defaultIfEmpty(columns[c].getAttribute("other:fullXPath"),
          ConfigReader.defaultIfEmpty(columns[c].getAttribute("other:xPath"), columns[c].getName()));
      // The alternatives are tried in order, and the first one that gives a value is kept.
      for (String alternative : path.split(",")) {
        if (texts[c] == null) texts[c] = valueAt(values, alternative.trim());
      }
      if (texts[c] == null) texts[c] = echoed.get(columns[c].getName().toLowerCase());
    }
    for (String keyColumn : parentKeyColumns) {
      int key = indexOf(columns, keyColumn);
      // The parent row is found by the child's key value without regard to case. It fills only
      // columns that are still null.
      Map<String, String> parent = key < 0 || texts[key] == null ? null : parentRows.get(texts[key].toLowerCase());
      for (int c = 0; parent != null && c < columns.length; c++) {
        if (texts[c] == null) texts[c] = parent.get(columns[c].getName().toLowerCase());
      }
    }
    DataValue[] row = new DataValue[columns.length];
    for (int c = 0; c < columns.length; c++) {
      // A missing value is SQL null. Any other value is parsed as the column's data type.
      row[c] = texts[c] == null ? DataValue.nullValue() : new DataValue(columns[c].getDataType(), texts[c], null);
    }
    return row;
  }

  private static int indexOf(ColumnMeta[] columns, String name) {
    for (int c = 0; c < columns.length; c++) {
      if (columns[c].getName().equalsIgnoreCase(name)) return c;
    }
    return -1;
  }

  /**
   * The value at a column's path ("OrderTotal/Amount", "summaries[0]/itemName") in a row whose names are the
   * answer's paths joined by '.': the longest name that starts the path, and the rest read from its JSON text.
   */
  private static String valueAt(Map<String, String> values, String path) {
    // "/summaries[0]/itemName" gives the steps "summaries[0]" and "itemName".
    String[] steps = path.replaceAll("^/+", "").split("/");
    for (int count = steps.length; count > 0; count--) {
      // The longest prefix is tried first, lower-cased to match the keys that toRow builds.
      String name = String.join(".", java.util.Arrays.copyOfRange(steps, 0, count)).toLowerCase();
      String head = name.replaceAll("\\[\\d+\\]$", "");
      String text = values.get(name);
      int restFrom = count;
      // When "summaries[0]" is absent but "summaries" is present, the index is read from the JSON
      // array under "summaries".
      if (text == null && !head.equals(name) && values.containsKey(head)) {
        text = values.get(head);
        restFrom = count - 1;
      }
      if (text == null) continue;
      // A name that covers the whole path is returned as it is, without being parsed as JSON.
      if (restFrom == steps.length) return text;
      try {
        JsonNode node = MAPPER.readTree(text);
        StringBuilder pointer = new StringBuilder();
        // The index of the matched step comes first: "summaries[0]" gives "/0".
        if (restFrom < count) pointer.append('/').append(steps[count - 1].replaceAll(".*\\[(\\d+)\\]$", "$1"));
        // Later indexes become steps of their own: "a[2]" gives "/a/2".
        for (int s = count; s < steps.length; s++) pointer.append('/').append(steps[s].replaceAll("\\[(\\d+)\\]", "/$1"));
        JsonNode found = findIgnoreCase(node, pointer.toString());
        // A value node gives its text, an object or array gives its JSON text, and JSON null gives
        // null.
        return found == null || found.isNull() ? null : found.isValueNode() ? found.asText() : found.toString();
      } catch (java.io.IOException e) {
        // Text that is not JSON gives null at once; shorter names are not tried.
        return null;
      }
    }
    return null;
  }

  private static JsonNode findIgnoreCase(JsonNode node, String pointer) {
    for (String step : pointer.split("/")) {
      // Empty steps, such as those from a leading '/', are skipped. Once a step misses, the node
      // stays null.
      if (step.isEmpty() || node == null) continue;
      if (node.isArray() && step.matches("\\d+")) {
        // Jackson returns null for an index out of range.
        node = node.get(Integer.parseInt(step));
      } else {
        // a name step on an array reads its first element, as an XPath does
        if (node.isArray()) node = node.size() > 0 ? node.get(0) : null;
        if (node == null) return null;
        // An exact name is tried first, then a name matching without case; among several such
        // names, the last one wins.
        JsonNode next = node.get(step);
        if (next == null) {
          java.util.Iterator<String> names = node.fieldNames();
          while (names.hasNext()) {
            String name = names.next();
            if (name.equalsIgnoreCase(step)) next = node.get(name);
          }
        }
        node = next;
      }
    }
    return node;
  }
}
