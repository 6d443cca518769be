package DalroTro;

import java.math.BigDecimal;
import java.math.MathContext;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

// Runs a SELECT locally over the rows of its tables: joins, WHERE, GROUP BY with the aggregates,
// HAVING, the select list, DISTINCT, ORDER BY, OFFSET and LIMIT.
public class SelectEvaluator {
  /** Gives the rows of a table of the statement, with columns named as in the table's definition. */
  public interface RowSource {
    ResultCursor open(TableReference table) throws SQLException;
  }

  private final SelectStatement select;
  private final EvaluationContext context;
  private final List<TableReference> tables = new ArrayList<TableReference>();
  private final List<List<DataValue[]>> tableRows = new ArrayList<List<DataValue[]>>();
  /** Whether the one table's rows already fit the WHERE (the service applied it in full): it is not evaluated again. */
  private boolean whereApplied;
  /** Per JOIN, its TableSpec; and per joined table with key columns, its rows by key. */
  private final List<TableSpec> joinSpecs = new ArrayList<TableSpec>();
  private final Map<Integer, Map<List<String>, List<DataValue[]>>> joinIndexes = new HashMap<Integer, Map<List<String>, List<DataValue[]>>>();
  /** A grouped SELECT (GROUP BY, HAVING or an aggregate): its aggregate calls, their accumulators, and per group its first rows. */
  private boolean grouped;
  private final List<FunctionCall> calls = new ArrayList<FunctionCall>();
  private AggregateColumn[] aggregates;
  private AccumulatorList[] accumulators;
  private final Map<List<String>, Integer> groupIndex = new HashMap<List<String>, Integer>();
  private final List<DataValue[][]> groupRows = new ArrayList<DataValue[][]>();

  public SelectEvaluator(SelectStatement select, ParameterList parameters, boolean caseSensitive) {
    this.select = select;
    this.context = new EvaluationContext(parameters, caseSensitive);
  }

  public ResultCursor run(RowSource rowSource) throws SQLException {
    // Without a FROM there are no tables, and collect emits one row (SELECT 1). Table index 0 is
    // the FROM table and j + 1 is join j, matching joinSpec.
    if (select.getTable() != null) {
      addTable(select.getTable(), select.getAlias());
      for (SelectStatement.Join join : select.getJoins()) addTable(join.table, join.alias);
    }
    List<Expression> items = new ArrayList<Expression>();
    List<ColumnMeta> columns = new ArrayList<ColumnMeta>();
    // Items are expanded before the sort keys, because ORDER BY positions and aliases refer to
    // them.
    expandItems(items, columns);
    Object[] sortKeys = sortKeys(items, columns);
    for (Expression item : items) aggregatesIn(item, calls);
    // Aggregates are looked for only in the select list, HAVING and ORDER BY; those in WHERE, ON
    // or GROUP BY fail in checkNames.
    aggregatesIn(select.getHaving(), calls);
    for (Object key : sortKeys) {
      if (key instanceof Expression) aggregatesIn((Expression) key, calls);
    }
    grouped = !calls.isEmpty() || !select.getGroupBy().isEmpty() || select.getHaving() != null;
    // This runs after grouped is known, since that decides whether aggregates may be evaluated.
    checkNames(items, sortKeys);
    if (grouped) startGroups();
    for (int j = 0; j < select.getJoins().size(); j++) joinSpecs.add(joinSpec(select.getJoins().get(j), j + 1));
    for (int t = 0; t < tables.size(); t++) {
      ResultCursor source = rowSource.open(tables.get(t));
      // This is true only for a single-table query; with joins, WHERE is always evaluated here.
      whereApplied = tables.size() == 1 && source.getFilterMode() == FilterMode.Full;
      // Every table is read fully into memory before any combination is formed.
      tableRows.add(read(source, context.getColumns(t)));
    }

    List<DataValue[]> output = new ArrayList<DataValue[]>();
    List<DataValue[]> keys = new ArrayList<DataValue[]>();
    // The order matters. Groups are formed before DISTINCT, DISTINCT drops rows together with
    // their keys before sorting, and OFFSET and LIMIT apply last.
    collect(0, items, sortKeys, output, keys);
    if (grouped) emitGroups(items, sortKeys, output, keys);
    if (select.isDistinct()) distinct(output, keys);
    sort(output, keys);
    return new ResultCursor(columns.toArray(new ColumnMeta[0]), window(output));
  }

  /** Adds a table with the columns of its definition, so that names are checked before any row is read. */
  private void addTable(TableReference table, String alias) throws SQLException {
    TableDefinition definition = TableRegistry.definitionOf(table);
    if (definition == null) throw new SQLException("The table '" + table.getName() + "' has no definition.", "42S02");
    tables.add(table);
    context.addTable(alias, table.getName(), definition.getAll());
  }

  /** The expression that gives a select item's value: a column item is its own. */
  private static Expression valueOf(NamedExpression item) {
    return item.getExpression() != null ? item.getExpression() : item;
  }

  /** Puts each select item's expression and output column in the lists, a '*' as one per table column. */
  private void expandItems(List<Expression> items, List<ColumnMeta> columns) throws SQLException {
    for (NamedExpression item : select.getColumns()) {
      if (item instanceof WildcardColumn) {
        String qualifier = ((WildcardColumn) item).getQualifier();
        List<Integer> tables = context.findTables(qualifier);
        if (tables.isEmpty()) {
          throw new SQLException(qualifier == null ? "SELECT * needs a FROM clause." : "The table '" + qualifier + "' is not in the FROM clause.", "42S02");
        }
        for (int t : tables) {
          for (ColumnMeta column : context.getColumns(t)) {
            // A '*' without a qualifier covers every table in FROM order; a qualified one covers
            // only that table.
            items.add(new ColumnReference(context.getAlias(t), column.getColumnName()));
            columns.add(outputColumn(column.getColumnName(), column));
          }
        }
      } else {
        Expression expression = valueOf(item);
        String label = item.getAlias() != null ? item.getAlias() : item.getName();
        ColumnMeta source = expression instanceof ColumnReference
            ? context.findColumn(((ColumnReference) expression).getQualifier(), ((ColumnReference) expression).getName()) : null;
        ColumnMeta column = source != null ? outputColumn(label, source)
            : new ColumnMeta(label, expression.getSqlType(context), 2000);
        items.add(expression);
        columns.add(column);
      }
    }
  }

  private static ColumnMeta outputColumn(String name, ColumnMeta source) {
    ColumnMeta column = new ColumnMeta(name, source.getDataType(), source.getColumnSize());
    column.setTableName(source.getTableName());
    column.setScale(source.getScale());
    column.setNullable(source.isNullable());
    column.setKey(source.isKey());
    column.setReadOnly(source.isReadOnly());
    return column;
  }

  /**
   * Per ORDER BY item: the Integer index of a select item (for a position number or a select
   * alias), else the expression to evaluate over the row.
   */
  private Object[] sortKeys(List<Expression> items, List<ColumnMeta> columns) throws SQLException {
    List<SelectStatement.SortItem> orderBy = select.getOrderBy();
    Object[] keys = new Object[orderBy.size()];
    for (int i = 0; i < keys.length; i++) {
      Expression expression = orderBy.get(i).expression;
      keys[i] = expression;
      // ORDER BY 2 refers to select item index 1; 0 or a number past the list fails with 42000.
      if (expression instanceof Literal && ((Literal) expression).getValueType() == ValueType.NUMBER) {
        int position = Integer.parseInt(((Literal) expression).getValue().asString("0"));
        if (position < 1 || position > items.size()) {
          throw new SQLException("ORDER BY position " + position + " is not in the select list.", "42000");
        }
        keys[i] = position - 1;
      } else if (expression instanceof ColumnReference && ((ColumnReference) expression).getQualifier() == null) {
        for (int c = 0; c < select.getColumns().size(); c++) {
          NamedExpression item = select.getColumns().get(c);
          if (item.getAlias() != null && item.getAlias().equalsIgnoreCase(((ColumnReference) expression).getName())) {
            keys[i] = items.indexOf(valueOf(item));
          }
        }
      }
    }
    return keys;
  }

  /**
   * Evaluates every expression once over NULL rows, so that an unknown column fails before any row is
   * read; an aggregate fails in WHERE, ON and GROUP BY.
   */
  private void checkNames(List<Expression> items, Object[] sortKeys) throws SQLException {
    // At this point every row is null, so each expression runs once over NULLs. The null map makes
    // an aggregate fail in WHERE, ON and GROUP BY.
    context.setAggregates(null);
    if (select.getCriteria() != null) select.getCriteria().evaluate(context);
    for (SelectStatement.Join join : select.getJoins()) {
      if (join.condition != null) join.condition.evaluate(context);
    }
    for (Expression expression : select.getGroupBy()) expression.evaluate(context);
    // From here on, aggregates are allowed: in the select list, HAVING and ORDER BY of a grouped
    // SELECT.
    if (grouped) context.setAggregates(new IdentityHashMap<Expression, DataValue>());
    for (Expression item : items) item.evaluate(context);
    if (select.getHaving() != null) select.getHaving().evaluate(context);
    for (Object key : sortKeys) {
      if (key instanceof Expression) ((Expression) key).evaluate(context);
    }
  }

  /** Walks the tables in order (nested loops), keeping the combinations that the joins and WHERE accept. */
  private void collect(int table, List<Expression> items, Object[] sortKeys, List<DataValue[]> output, List<DataValue[]> keys) throws SQLException {
    if (table == tables.size()) {
      // WHERE runs only on a full combination, so it can refer to any table. Only TRUE keeps the
      // row; NULL drops it like false.
      if (!whereApplied && select.getCriteria() != null && !Boolean.TRUE.equals(AbstractHandler.truthOf(select.getCriteria().evaluate(context)))) {
        return;
      }
      if (grouped) {
        addToGroup();
      } else {
        emit(items, sortKeys, output, keys);
      }
      return;
    }
    SelectStatement.Join join = table == 0 ? null : select.getJoins().get(table - 1);
    TableSpec spec = table == 0 ? null : joinSpecs.get(table - 1);
    boolean matched = false;
    // With key columns, only index matches are tried. The ON condition still runs on them, because
    // index keys are coarser than equality: "1.0" and "1" share one key, as do "ABC" and "abc".
    for (DataValue[] row : spec != null && !spec.getRightKey().isEmpty() ? matches(table, spec) : tableRows.get(table)) {
      context.setRow(table, row);
      if (join != null && join.condition != null && !Boolean.TRUE.equals(AbstractHandler.truthOf(join.condition.evaluate(context)))) {
        continue;
      }
      matched = true;
      collect(table + 1, items, sortKeys, output, keys);
    }
    // A LEFT join with no accepted row still yields one combination, with that table's columns all
    // NULL. The type is compared with its exact case.
    if (!matched && join != null && join.type.equals("LEFT")) {
      context.setRow(table, null);
      collect(table + 1, items, sortKeys, output, keys);
    }
    // The row is reset so that later evaluation sees NULLs, not a stale row.
    context.setRow(table, null);
  }

  /** Adds the select list's values and the sort keys over the current rows to the output. */
  private void emit(List<Expression> items, Object[] sortKeys, List<DataValue[]> output, List<DataValue[]> keys) throws SQLException {
    DataValue[] row = new DataValue[items.size()];
    for (int c = 0; c < row.length; c++) row[c] = items.get(c).evaluate(context);
    DataValue[] key = new DataValue[sortKeys.length];
    for (int k = 0; k < key.length; k++) {
      // Sort keys are evaluated now, while the rows are current; a positional key reuses the
      // item's value.
      key[k] = sortKeys[k] instanceof Integer ? row[(Integer) sortKeys[k]] : ((Expression) sortKeys[k]).evaluate(context);
    }
    output.add(row);
    keys.add(key);
  }

  /**
   * The join of table t as a TableSpec; its key columns are the pairs "column of an earlier table =
   * column of t" that the ON condition requires (AND), dates left out as they compare by instant.
   */
  private TableSpec joinSpec(SelectStatement.Join join, int t) throws SQLException {
    ColumnGroup left = new ColumnGroup();
    ColumnGroup right = new ColumnGroup();
    keyPairs(join.condition, t, left, right);
    return new TableSpec(join.table, left, right, new Expression[0], join.type);
  }

  private void keyPairs(Expression condition, int t, ColumnGroup left, ColumnGroup right) throws SQLException {
    if (condition instanceof LogicalExpression && ((LogicalExpression) condition).getConnective() == LogicalOperator.And) {
      keyPairs(((LogicalExpression) condition).getLeft(), t, left, right);
      keyPairs(((LogicalExpression) condition).getRight(), t, left, right);
    } else if (condition instanceof ComparisonExpression && ((ComparisonExpression) condition).getOperator() == Operator.EQUAL
        && ((ComparisonExpression) condition).getLeft() instanceof ColumnReference && ((ComparisonExpression) condition).getRight() instanceof ColumnReference) {
      ColumnReference a = (ColumnReference) ((ComparisonExpression) condition).getLeft();
      ColumnReference b = (ColumnReference) ((ComparisonExpression) condition).getRight();
      // The pair is turned so that a is the earlier table's column: "t.x = s.y", with t the
      // current table, becomes s.y and t.x.
      if (context.findTable(a.getQualifier(), a.getName()) == t) {
        ColumnReference swap = a;
        a = b;
        b = swap;
      }
      // Only pairs linking an earlier table to table t become keys. An OR or any other condition
      // gives none, and the join falls back to trying every row.
      if (context.findTable(a.getQualifier(), a.getName()) < t && context.findTable(b.getQualifier(), b.getName()) == t && !isDate(a) && !isDate(b)) {
        left.add(a);
        right.add(b);
      }
    }
  }

  private boolean isDate(ColumnReference column) throws SQLException {
    int type = column.getSqlType(context);
    return type == Types.DATE || type == Types.TIME || type == Types.TIMESTAMP;
  }

  /** The rows of the joined table whose key columns match the earlier tables' current key values. */
  private List<DataValue[]> matches(int table, TableSpec spec) throws SQLException {
    // The index is built once per joined table, on first use, and reused for every earlier-table
    // row.
    Map<List<String>, List<DataValue[]>> index = joinIndexes.get(table);
    if (index == null) {
      index = new HashMap<List<String>, List<DataValue[]>>();
      for (DataValue[] row : tableRows.get(table)) {
        context.setRow(table, row);
        List<String> key = keyOf(spec.getRightKey());
        // A row with a NULL key is never indexed, so it never matches by key.
        if (key != null) index.computeIfAbsent(key, k -> new ArrayList<DataValue[]>()).add(row);
      }
      context.setRow(table, null);
      joinIndexes.put(table, index);
    }
    List<String> key = keyOf(spec.getLeftKey());
    List<DataValue[]> rows = key == null ? null : index.get(key);
    return rows == null ? Collections.<DataValue[]>emptyList() : rows;
  }

  /**
   * The key values as text that equal values share (a number in its plain form, other text in lower
   * case), the ON condition deciding among them; null when one is NULL, which matches nothing.
   */
  private List<String> keyOf(ColumnGroup columns) throws SQLException {
    List<String> key = new ArrayList<String>();
    for (ColumnReference column : columns) {
      DataValue value = column.evaluate(context);
      if (value.isNull()) return null;
      String text = value.asString("").trim();
      try {
        // "1.50", " 1.500" and "1.5" all give "1.5", and "100" stays "100". Text is lower-cased
        // whatever the case setting, and the ON condition decides.
        key.add(new BigDecimal(text).stripTrailingZeros().toPlainString());
      } catch (NumberFormatException e) {
        key.add(text.toLowerCase());
      }
    }
    return key;
  }

  /** Puts the aggregate calls of the expression (not those inside another aggregate) in the list. */
  private static void aggregatesIn(Expression expression, List<FunctionCall> found) {
    // An aggregate inside another aggregate is not collected separately.
    if (expression instanceof FunctionCall) {
      if (((FunctionCall) expression).isAggregate()) {
        found.add((FunctionCall) expression);
      } else {
        for (Expression argument : ((FunctionCall) expression).getArguments()) aggregatesIn(argument, found);
      }
    } else if (expression instanceof BinaryExpression) {
      aggregatesIn(((BinaryExpression) expression).getLeft(), found);
      aggregatesIn(((BinaryExpression) expression).getRight(), found);
    } else if (expression instanceof LogicalExpression) {
      aggregatesIn(((LogicalExpression) expression).getLeft(), found);
      aggregatesIn(((LogicalExpression) expression).getRight(), found);
    } else if (expression instanceof ComparisonExpression) {
      aggregatesIn(((ComparisonExpression) expression).getLeft(), found);
      aggregatesIn(((ComparisonExpression) expression).getRight(), found);
    } else if (expression instanceof ValueList) {
      for (Expression item : ((ValueList) expression).getItems()) aggregatesIn(item, found);
    }
  }

  /**
   * Makes each call's aggregate: SUM and AVG a DecimalAggregate, MIN and MAX of text a BatchOperation,
   * else (COUNT, MIN and MAX of other values) an AggregateColumn.
   */
  private void startGroups() throws SQLException {
    TypeConfiguration types = new TypeConfiguration(context.isCaseSensitive());
    aggregates = new AggregateColumn[calls.size()];
    accumulators = new AccumulatorList[calls.size()];
    for (int a = 0; a < aggregates.length; a++) {
      FunctionCall call = calls.get(a);
      String name = call.getName().toUpperCase();
      // Only COUNT may take *, and every call otherwise takes exactly one argument. For example,
      // SUM(a, b) fails with "SUM takes one argument".
      if (call.isAllRows() ? !name.equals("COUNT") : call.getArguments().size() != 1) {
        throw new SQLException(name + " takes " + (name.equals("COUNT") ? "* or " : "") + "one argument: " + call + ".", "42000");
      }
      // COUNT(*) feeds a TRUE per row, so every row counts as non-NULL.
      Expression argument = call.isAllRows() ? new Literal(DataValue.trueValue()) : call.getArguments().get(0);
      ColumnMeta column = argument instanceof ColumnReference
          ? context.findColumn(((ColumnReference) argument).getQualifier(), ((ColumnReference) argument).getName())
          : new ColumnMeta(argument.toString(), argument.getSqlType(context), 38);
      if (name.equals("SUM") || name.equals("AVG")) {
        aggregates[a] = new DecimalAggregate(context, new DecimalColumn(column), types);
      } else if (!name.equals("COUNT") && DataTypes.SQL.isCharacterType(column.getDataType())) {
        aggregates[a] = new BatchOperation(context, column, types);
      } else {
        aggregates[a] = new AggregateColumn(context, column, types);
      }
      accumulators[a] = new AccumulatorList();
    }
  }

  /** Adds the current rows to their group (by the GROUP BY values, NULLs together) and its aggregates. */
  private void addToGroup() throws SQLException {
    List<String> key = new ArrayList<String>();
    // NULL becomes a null key element, so NULLs form one group. Without case sensitivity, "A" and
    // "a" form one group too.
    for (Expression expression : select.getGroupBy()) key.add(text(expression.evaluate(context)));
    Integer group = groupIndex.get(key);
    if (group == null) {
      group = groupRows.size();
      groupIndex.put(key, group);
      // The group keeps its first combination, so items that are not aggregated show that row's
      // values.
      DataValue[][] rows = new DataValue[tables.size()][];
      for (int t = 0; t < rows.length; t++) rows[t] = context.getRow(t);
      groupRows.add(rows);
    }
    for (int a = 0; a < aggregates.length; a++) {
      FunctionCall call = calls.get(a);
      aggregates[a].add(accumulators[a], group, call.isAllRows() ? DataValue.trueValue() : call.getArguments().get(0).evaluate(context));
    }
  }

  /**
   * Emits a row per group that HAVING accepts, over the group's first rows and its aggregates' values;
   * without GROUP BY there is one group, even of no rows.
   */
  private void emitGroups(List<Expression> items, Object[] sortKeys, List<DataValue[]> output, List<DataValue[]> keys) throws SQLException {
    // Without GROUP BY, zero rows still give one group, so COUNT(*) gives 0 and the other
    // aggregates give NULL.
    if (groupRows.isEmpty() && select.getGroupBy().isEmpty()) groupRows.add(new DataValue[tables.size()][]);
    for (int g = 0; g < groupRows.size(); g++) {
      for (int t = 0; t < tables.size(); t++) context.setRow(t, groupRows.get(g)[t]);
      // The map is keyed by the call object itself, so two calls with the same text each keep
      // their own value.
      Map<Expression, DataValue> values = new IdentityHashMap<Expression, DataValue>();
      for (int a = 0; a < aggregates.length; a++) values.put(calls.get(a), aggregateValue(calls.get(a), aggregates[a].result(accumulators[a], g)));
      context.setAggregates(values);
      if (select.getHaving() != null && !Boolean.TRUE.equals(AbstractHandler.truthOf(select.getHaving().evaluate(context)))) {
        continue;
      }
      emit(items, sortKeys, output, keys);
    }
  }

  /** COUNT counts the non-NULL values; the others are NULL over none. */
  @SuppressWarnings("unchecked")
  private DataValue aggregateValue(FunctionCall call, Accumulator result) throws SQLException {
    String name = call.getName().toUpperCase();
    if (name.equals("COUNT")) return new DataValue(Types.BIGINT, (long) result.getCount(), null);
    if (result.isEmpty()) return DataValue.nullValue();
    if (name.equals("MIN") || name.equals("MAX")) {
      List<DataValue> values = (List<DataValue>) result.getValue();
      // The list is read as ordered: its first value is MIN and its last is MAX.
      return values.get(name.equals("MIN") ? 0 : values.size() - 1);
    }
    BigDecimal sum = (BigDecimal) result.getValue();
    // AVG divides to 16 significant digits: a sum of 10 over 3 rows gives 3.333333333333333.
    if (name.equals("AVG")) return new DataValue(Types.DECIMAL, sum.divide(BigDecimal.valueOf(result.getCount()), MathContext.DECIMAL64), null);
    return call.getSqlType(context) == Types.BIGINT ? new DataValue(Types.BIGINT, sum.longValue(), null) : new DataValue(Types.DECIMAL, sum, null);
  }

  /** A value as the text that groups and DISTINCT compare: null for NULL, in lower case unless case counts. */
  private String text(DataValue value) {
    String shown = value.isNull() ? null : value.asString("");
    // NULL stays null, so NULLs compare equal in groups and in DISTINCT.
    return shown == null ? null : context.isCaseSensitive() ? shown : shown.toLowerCase();
  }

  /** Reads the rows of a source, each laid out as the table's columns (matched by name; a column the source lacks is NULL). */
  private static List<DataValue[]> read(ResultCursor source, ColumnMeta[] columns) throws SQLException {
    int[] from = new int[columns.length];
    // Columns are matched by name; a negative index means the source lacks that column.
    for (int c = 0; c < columns.length; c++) from[c] = source.findColumn(columns[c].getColumnName());
    List<DataValue[]> rows = new ArrayList<DataValue[]>();
    while (source.next()) {
      DataValue[] row = new DataValue[columns.length];
      for (int c = 0; c < columns.length; c++) row[c] = from[c] < 0 ? DataValue.nullValue() : source.getDataValue(from[c]);
      rows.add(row);
    }
    source.close();
    return rows;
  }

  private void distinct(List<DataValue[]> output, List<DataValue[]> keys) {
    Map<List<String>, Integer> seen = new LinkedHashMap<List<String>, Integer>();
    List<DataValue[]> rows = new ArrayList<DataValue[]>();
    List<DataValue[]> rowKeys = new ArrayList<DataValue[]>();
    for (int r = 0; r < output.size(); r++) {
      List<String> text = new ArrayList<String>();
      for (DataValue value : output.get(r)) text.add(text(value));
      // The first of equal rows is kept, together with its sort keys, in output order.
      if (seen.putIfAbsent(text, r) == null) {
        rows.add(output.get(r));
        rowKeys.add(keys.get(r));
      }
    }
    output.clear();
    output.addAll(rows);
    keys.clear();
    keys.addAll(rowKeys);
  }

  /** A stable sort by the ORDER BY keys; NULL sorts before every value, so first ascending and last descending. */
  private void sort(List<DataValue[]> output, List<DataValue[]> keys) throws SQLException {
    List<SelectStatement.SortItem> orderBy = select.getOrderBy();
    if (orderBy.isEmpty()) return;
    Integer[] order = new Integer[output.size()];
    for (int i = 0; i < order.length; i++) order[i] = i;
    SQLException[] failure = new SQLException[1];
    // An index array is sorted so that the output and key lists stay aligned. Arrays.sort on
    // objects is stable, so ties keep their collected order.
    java.util.Arrays.sort(order, (x, y) -> {
      for (int k = 0; k < orderBy.size(); k++) {
        DataValue a = keys.get(x)[k];
        DataValue b = keys.get(y)[k];
        int result;
        if (a.isNull() || b.isNull()) {
          // Boolean.compare(false, true) is -1, so NULL sorts first; descending reverses this to
          // last.
          result = Boolean.compare(!a.isNull(), !b.isNull());
        } else {
          try {
            result = ComparisonExpression.compareValues(a, b, context.isCaseSensitive());
          } catch (SQLException e) {
            // A comparator cannot throw a checked exception, so the failure is kept and thrown
            // after the sort.
            failure[0] = e;
            result = 0;
          }
        }
        if (result != 0) return orderBy.get(k).descending ? -result : result;
      }
      return 0;
    });
    if (failure[0] != null) throw failure[0];
    List<DataValue[]> sorted = new ArrayList<DataValue[]>();
    for (int i : order) sorted.add(output.get(i));
    output.clear();
    output.addAll(sorted);
  }

  /** The rows after OFFSET, at most LIMIT of them. */
  private List<DataValue[]> window(List<DataValue[]> output) throws SQLException {
    int offset = count(select.getOffset(), "OFFSET", 0);
    int limit = count(select.getLimit(), "LIMIT", Integer.MAX_VALUE);
    int from = Math.min(offset, output.size());
    // The long addition keeps from + Integer.MAX_VALUE from overflowing; an OFFSET past the end
    // gives no rows.
    int to = (int) Math.min((long) from + limit, output.size());
    return new ArrayList<DataValue[]>(output.subList(from, to));
  }

  private int count(Expression expression, String clause, int none) throws SQLException {
    if (expression == null) return none;
    DataValue value = expression.evaluate(context);
    int count;
    try {
      // NULL, a negative value or text such as "2.0" or "ten" all end as -1 and fail with 22023.
      count = value.isNull() ? -1 : Integer.parseInt(value.asString("").trim());
    } catch (NumberFormatException e) {
      count = -1;
    }
    if (count < 0) throw new SQLException(clause + " must be a whole number of 0 or more, not " + value.asString("NULL") + ".", "22023");
    return count;
  }
}
