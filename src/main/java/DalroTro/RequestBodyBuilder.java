package DalroTro;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

// Puts a procedure's input into the JSON body of its request (AbstractApiCall's builder): at its other:postdataxpath, or
// else under its name with a lower-case first letter; JSON text (an object or array) is inserted as JSON.
public class RequestBodyBuilder {

  /** Sets the value in the body; an empty value is left out. */
  public void addProperty(ProviderConnection properties, JsonBuilder body, ColumnMeta column, String value, String name, String type)
      throws ProviderException {
    // Null or empty values are left out of the body, not written as null or as empty text.
    if (ConfigReader.isNullOrEmpty(value)) return;
    String path = column.getAttribute("other:postdataxpath");
    // For example, name "SellerId" gives "/json/sellerId"; name must not be empty.
    if (ConfigReader.isNullOrEmpty(path)) path = "/json/" + Character.toLowerCase(name.charAt(0)) + name.substring(1);
    // Leading and trailing spaces are dropped before the kind is chosen and the value is written.
    String text = value.trim();
    int kind = JsonValueType.STRING;
    // Text opening with '{' or '[' goes in as raw JSON whatever the type, so "[1,2]" becomes an
    // array, not a string.
    if (text.startsWith("{") || text.startsWith("[")) {
      kind = JsonValueType.RAW;
    } else if (ConfigReader.isOneOf(new String[] { "int", "integer", "long", "decimal", "double" }, type)) {
      kind = JsonValueType.NUMBER;
    } else if (ConfigReader.isOneOf(new String[] { "bool", "boolean" }, type)) {
      kind = JsonValueType.BOOLEAN;
    }
    body.set(path, text, kind);
  }

  // The statement of an API call on a table (InsertOperation, ListingsItemsRequest, DeleteOperation): its values and
  // the keys its WHERE compares with '=', by lower-case column name, and the query builder of its url and body.
  private final Hashtable<String, ColumnValue> values = new Hashtable<String, ColumnValue>();
  private final Hashtable<String, ColumnValue> keys = new Hashtable<String, ColumnValue>();
  private SpApiQueryBuilder query;
  private TableDefinition table;

  /**
   * Reads the statement on the table: the values of the INSERT's row (or the UPDATE's SET), kept or left out by the
   * connection's rules for empty and NULL values, and the WHERE with its parameters' values.
   */
  public void read(ProviderConnection connection, BaseCursorStatement statement, TableDefinition table) throws ProviderException {
    this.table = table;
    QueryRequest request = statement.getQuery();
    EvaluationContext evaluation = new EvaluationContext(statement.getParameters(), false);
    SelectStatement target = new SelectStatement();
    target.table = request.getTable();
    try {
      // Parameters in the WHERE are replaced by their values before the query builder reads it.
      target.setCriteria((AbstractHandler) bound(request.getCriteria(), evaluation));
      query = new SpApiQueryBuilder(target, table, table, MarketplaceRequestHandler.useSandboxFlag(connection));
      query.operation = request.getKind();
      List<String> names = new ArrayList<String>();
      List<Expression> expressions = new ArrayList<Expression>();
      if (request.getKind() == StatementKind.INSERT) {
        // Only the first VALUES row is read.
        Expression[] given = request.getRows().get(0);
        for (int c = 0; c < given.length; c++) {
          // Without a column list, values pair with the table's columns by position.
          names.add(request.getColumnNames().isEmpty() ? table.getAll()[c].getName() : request.getColumnNames().get(c));
          expressions.add(given[c]);
        }
      } else {
        for (NamedExpression assignment : request.getAssignments()) {
          names.add(assignment.getName());
          expressions.add(assignment.getExpression());
        }
      }
      // The flag is 1 for INSERT and 2 for any other kind.
      int policy = BulkUpdateHelper.getInsertUpdateFlags(connection, request.getKind() == StatementKind.INSERT ? 1 : 2);
      for (int i = 0; i < names.size(); i++) {
        ColumnMeta column = table.findColumn(names.get(i));
        // An unknown column fails the whole read.
        if (column == null) throw Errors.create("The column '" + names.get(i) + "' was not found in " + table.getName() + ".");
        DataValue given = expressions.get(i).evaluate(evaluation);
        // The connection's policy decides empty and NULL values; UNSET leaves the column out
        // entirely.
        Object value = BulkUpdateHelper.applyNullPolicy(given.isNull() ? null : given.asString(""), policy);
        if (value == DefaultValues.UNSET) continue;
        // Values are keyed by normalized name here and by lower-case name in the builder; a column
        // given twice keeps its last value.
        values.put(ConfigReader.normalizeKey(column.getName()), new ColumnValue(column.getName(), (String) value));
        query.columnValues.put(column.getName().toLowerCase(), new QueryParam(column.getName(), (String) value, Operator.EQUAL, column));
      }
      // Keys come from the bound WHERE, so its parameters are already literals.
      readKeys(target.getCriteria());
    } catch (java.sql.SQLException e) {
      throw ExceptionUtil.wrap(e);
    }
  }

  /** The condition with each parameter replaced by its value. */
  static Expression bound(Expression node, EvaluationContext evaluation) throws java.sql.SQLException {
    // Each parameter is evaluated once, here.
    if (node instanceof ParameterReference) return new Literal(node.evaluate(evaluation));
    if (node instanceof ComparisonExpression) {
      ComparisonExpression comparison = (ComparisonExpression) node;
      return new ComparisonExpression(bound(comparison.getLeft(), evaluation), comparison.getOperator(), bound(comparison.getRight(), evaluation));
    }
    if (node instanceof LogicalExpression) {
      LogicalExpression logical = (LogicalExpression) node;
      return new LogicalExpression(bound(logical.getLeft(), evaluation), logical.getConnective(), bound(logical.getRight(), evaluation));
    }
    if (node instanceof ValueList) {
      // The items are cloned so the statement's own list stays unchanged.
      Expression[] items = ((ValueList) node).getItems().clone();
      for (int i = 0; i < items.length; i++) items[i] = bound(items[i], evaluation);
      return new ValueList(items);
    }
    // Other nodes are kept as they are, any parameters inside them included.
    return node;
  }

  /** The comparisons of a column with a value by '=', joined by AND, as keys. */
  private void readKeys(Expression node) {
    // Only AND branches are followed; anything else, such as an OR, yields no key.
    if (node instanceof LogicalExpression && ((LogicalExpression) node).getConnective() == LogicalOperator.And) {
      readKeys(((LogicalExpression) node).getLeft());
      readKeys(((LogicalExpression) node).getRight());
    } else if (node instanceof ComparisonExpression && ((ComparisonExpression) node).getOperator() == Operator.EQUAL
        && ((ComparisonExpression) node).getLeft() instanceof ColumnReference && ((ComparisonExpression) node).getRight() instanceof Literal) {
      // Only "column = literal" with the column on the left counts; a column not in the table is
      // skipped.
      ColumnMeta column = table.findColumn(((ColumnReference) ((ComparisonExpression) node).getLeft()).getName());
      DataValue value = ((Literal) ((ComparisonExpression) node).getRight()).getValue();
      // A NULL literal gives a key whose value is null; a column compared twice keeps the last
      // comparison.
      if (column != null) keys.put(ConfigReader.normalizeKey(column.getName()), new ColumnValue(column.getName(), value.isNull() ? null : value.asString("")));
    }
  }

  /** The values, with those the query builder took as values from the WHERE (an UPDATE's attributename, msku). */
  public Hashtable getValues() {
    // This adds to the values: a column the builder took as a value from the WHERE is added unless
    // the statement already gave it, so explicit values win. read must have run first.
    for (Object param : query.columnValues.values()) {
      String name = ((QueryParam) param).getColumn() != null ? ((QueryParam) param).getColumn().getName() : ((QueryParam) param).getName();
      if (!values.containsKey(ConfigReader.normalizeKey(name))) values.put(ConfigReader.normalizeKey(name), new ColumnValue(name, ((QueryParam) param).getValue()));
    }
    return values;
  }

  public Hashtable getKeys() {
    return keys;
  }

  /** The values, and the keys that no value names. */
  public Hashtable<String, ColumnValue> getParameters() {
    // Values overwrite keys of the same name: SET Sku='b' WHERE Sku='a' gives Sku 'b'.
    Hashtable<String, ColumnValue> parameters = new Hashtable<String, ColumnValue>(keys);
    parameters.putAll(values);
    return parameters;
  }

  /** The JSON body of the values (with filters, of the WHERE's parameters) at their columns' other:postdataxpath. */
  public String createBody(boolean filters, ProviderConnection connection) throws ProviderException {
    // The builder is given the connection before it serializes.
    query.setConnectionContext(connection);
    return query.serializeParams(filters, new ResourceContext(connection.getSchemaProvider()));
  }

  /** Puts the grantless token in the request's input when the service takes no other for it (MarketplaceRequestHandler.applyToken). */
  public void applyToken(ProviderConnection connection, ServiceContext context, DataItem input) throws ProviderException {
    MarketplaceRequestHandler.applyToken(connection, query, new RestrictedDataTokenClient(context, input), input, false, false, null);
  }

  /** The JSON body, as createBody. */
  public String build(boolean filters, ProviderConnection connection) throws ProviderException {
    return createBody(filters, connection);
  }

  /**
   * The request's path and query, without the host: the table's api or full url, the path alternative of the item for a
   * write to one item (requireFilled names a key it does not give), else the fullest whose path values are all given, and
   * the parameters the table's action needs (the connection's marketplace and seller).
   */
  public String buildPath(ProviderConnection connection, boolean item) throws ProviderException {
    query.itemPath = item;
    // Without a MarketPlace setting, the first default value is used.
    String marketplace = ConfigReader.defaultIfEmpty(connection.get("MarketPlace"), MarketplaceDefaults.DEFAULT_VALUES[0]);
    // An empty other:api leaves the builder's resource as it was.
    if (!ConfigReader.isNullOrEmpty(table.getAttribute("other:api"))) query.setResource(table.getAttribute("other:api"));
    query.setSubPath(table.getAttribute("other:operation"));
    query.setFullPath(table.getAttribute("other:fullurl"));
    query.setMarketplaceId(MarketplaceRequestHandler.getMarketplaceId(marketplace, MarketplaceRequestHandler.useSandboxFlag(connection)));
    query.setSellerId(connection.get("SellerId"));
    // The API group is always cleared.
    query.setApiGroup("");
    String url = query.build();
    // If the builder could not build the path, its error is thrown instead of returning the url.
    if (query.getError() != null) throw query.getError();
    // Leading slashes are cut, so "/x/y" becomes "x/y".
    return url.replaceFirst("^/+", "");
  }
}
