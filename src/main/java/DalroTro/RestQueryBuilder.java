package DalroTro;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

// The base of the query builders (SpApiQueryBuilder): picks the filters a service takes as request parameters and forms the request url.
/**
 * Builds the REST request for a statement on one API table: it walks the WHERE, offers each comparison of a column
 * with a value to the subclass (addOperatorFilter), which keeps the ones the service can filter by as request
 * parameters (filters); the rest stay for the client. buildUrl then forms the request's url from the parameters.
 */
public abstract class RestQueryBuilder {
  protected SelectStatement statement;
  protected TableColumns columns;
  protected TableDefinition tableDefinition;
  /**
   * SELECT unless a subclass sets another kind.
   */
  protected StatementKind operation = StatementKind.SELECT;
  /** The request parameters from filters, by lower-case name. */
  protected Hashtable filters = new Hashtable();
  /** The request parameters from the values of an INSERT or UPDATE, by lower-case name. */
  protected Hashtable columnValues = new Hashtable();
  /** The filters the client evaluates over the rows the service gives. */
  protected List<ClientFilter> postFilters = new ArrayList<ClientFilter>();
  protected String url;
  protected String host;
  protected String endpoint;
  /**
   * SP unless changed through setApiKind.
   */
  protected ApiKind apiKind = ApiKind.SP;

  protected RestQueryBuilder(SelectStatement statement, TableColumns columns) {
    this.statement = statement;
    this.columns = columns;
  }

  /** Reads what the selected columns need; nothing by default. */
  public void prepareColumns() throws ProviderException {
  }

  /** Offers the WHERE's conditions to the service; true when the service filters all of them. */
  public boolean checkFilters(Filter eval) {
    try {
      // A failure while walking is not raised. It reads as not every condition taken, leaving the
      // filtering to the client.
      return evaluateWhere(statement == null ? null : statement.getCriteria(), new ArrayList<QueryParam>(), false);
    } catch (ProviderException ex) {
      return false;
    }
  }

  /**
   * Walks the conditions joined by AND: a comparison of a column of the table with a value (or an IN list of values)
   * is offered to recordFilter; OR, NOT and anything else stays for the client. True when every condition was taken.
   */
  protected boolean evaluateWhere(Expression where, ArrayList<QueryParam> params, boolean negated) throws ProviderException {
    if (where == null) {
      return true;
    }
    if (where instanceof LogicalExpression) {
      LogicalExpression logical = (LogicalExpression) where;
      // An OR, or an AND reached while negated, is left whole to the client.
      if (logical.getConnective() != LogicalOperator.And || negated) {
        return false;
      }
      // Both sides are walked even when the left fails, so every AND-joined comparison is still
      // offered to the service.
      boolean left = evaluateWhere(logical.getLeft(), params, false);
      boolean right = evaluateWhere(logical.getRight(), params, false);
      return left && right;
    }
    if (!(where instanceof ComparisonExpression)) {
      return false;
    }
    ComparisonExpression comparison = (ComparisonExpression) where;
    // The column is taken from the left when it is a column reference, else from the right. When
    // neither side is one, the comparison stays for the client.
    boolean leftToRight = comparison.getLeft() instanceof ColumnReference;
    Expression columnSide = leftToRight ? comparison.getLeft() : comparison.getRight();
    Expression valueSide = leftToRight ? comparison.getRight() : comparison.getLeft();
    if (!(columnSide instanceof ColumnReference) || valueSide == null) {
      return false;
    }
    ColumnMeta column = findColumn(((ColumnReference) columnSide).getName());
    List<String> values = constantValues(valueSide);
    // An unknown column, or a value side that is not all non-NULL constants (another column, say),
    // leaves the comparison to the client.
    if (column == null || values == null) {
      return false;
    }
    ColumnOperand left = new ColumnOperand(column, ((ColumnReference) columnSide).getName(), null);
    // The first value serves a single comparison, and the whole list carries an IN's items. An
    // empty list gives a null value.
    ColumnOperand right = new ColumnOperand(null, values.isEmpty() ? null : values.get(0), values);
    // Mirroring lets addOperatorFilter always read the comparison as column, operator, value.
    Operator operator = leftToRight ? comparison.getOperator() : mirrored(comparison.getOperator());
    return recordFilter(operator, left, right, leftToRight, new Filter(comparison));
  }

  /** Records a comparison the service may filter by; true when it was taken as a request parameter. */
  public boolean recordFilter(Operator operator, ColumnOperand leftColumn, ColumnOperand rightColumn, boolean leftToRight,
      Filter filter) throws ProviderException {
    return addOperatorFilter(operator, leftColumn, rightColumn, leftToRight);
  }

  /** Takes the comparison as a request parameter when the column allows the operator; true when taken. */
  public abstract boolean addOperatorFilter(Operator operator, ColumnOperand leftColumn, ColumnOperand rightColumn,
      boolean leftToRight) throws ProviderException;

  /** Formats a parameter's date value as the service reads it; nothing by default. */
  public void formatDateParam(QueryParam param) throws ProviderException {
  }

  /** Asks the service to sort by the column; false (the client sorts) by default. */
  public boolean addOrderFilter(OrderByColumn order) {
    return false;
  }

  /** Forms url from the collected parameters. */
  protected abstract void buildUrl() throws ProviderException;

  /** Offers the WHERE to the service, formats the date parameters and forms the request url. */
  public String build() throws ProviderException {
    // Filters are collected first, because date formatting and buildUrl both read them.
    checkFilters(new Filter(statement == null ? null : statement.getCriteria()));
    // Iterates a copy, so formatDateParam may add or replace entries without breaking Hashtable's
    // fail-fast iteration.
    for (Object param : new ArrayList<Object>(filters.values())) {
      // Parameters with no column are left unformatted.
      if (((QueryParam) param).getColumn() != null) {
        formatDateParam((QueryParam) param);
      }
    }
    buildUrl();
    return url;
  }

  public String getUrl() { return url; }
  public Hashtable getFilters() { return filters; }
  public List<ClientFilter> getPostFilters() { return postFilters; }
  public TableDefinition getTableDefinition() { return tableDefinition; }
  public void setHost(String host) { this.host = host; }
  public String getHost() { return host; }
  public void setEndpoint(String endpoint) { this.endpoint = endpoint; }
  public String getEndpoint() { return endpoint; }
  public void setApiKind(ApiKind apiKind) { this.apiKind = apiKind; }
  public ApiKind getApiKind() { return apiKind; }

  private ColumnMeta findColumn(String name) {
    try {
      // A failed lookup reads as an unknown column.
      return columns == null ? null : columns.get(name);
    } catch (ProviderException e) {
      return null;
    }
  }

  /** The text of a constant value, or of each item of an IN list; null when a side is not constant. */
  private static List<String> constantValues(Expression value) throws ProviderException {
    List<String> values = new ArrayList<String>();
    Expression[] items = value instanceof ValueList ? ((ValueList) value).getItems() : new Expression[] { value };
    for (Expression item : items) {
      if (!(item instanceof Literal)) {
        return null;
      }
      try {
        DataValue constant = item.getValue();
        // A NULL anywhere, even in one item of an IN list, keeps the whole comparison for the
        // client.
        if (constant.isNull()) return null;
        values.add(constant.getRawValue() instanceof DateTime ? ((DateTime) constant.getRawValue()).toString() : constant.asString(""));
      } catch (Exception e) {
        // A failure reading a literal ends the walk, and checkFilters then reports false.
        throw ExceptionUtil.wrap(e);
      }
    }
    return values;
  }

  /** The operator with its sides swapped: 5 < col is col > 5. */
  private static Operator mirrored(Operator operator) {
    switch (operator) {
      case BIGGER: return Operator.SMALLER;
      case BIGGER_EQUAL: return Operator.SMALLER_EQUAL;
      case SMALLER: return Operator.BIGGER;
      case SMALLER_EQUAL: return Operator.BIGGER_EQUAL;
      // Any other operator is returned unchanged.
      default: return operator;
    }
  }
}
