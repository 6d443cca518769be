package DalroTro;

import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

// Runs a SELECT locally over the rows of its tables: joins, WHERE, the select list, DISTINCT,
// ORDER BY, OFFSET and LIMIT.
public class SelectEvaluator {
  /** Gives the rows of a table of the statement, with columns named as in the table's definition. */
  public interface RowSource {
    ResultCursor open(TableReference table) throws SQLException;
  }

  private final SelectStatement select;
  private final EvaluationContext context;
  private final List<TableReference> tables = new ArrayList<TableReference>();
  private final List<List<DataValue[]>> tableRows = new ArrayList<List<DataValue[]>>();

  public SelectEvaluator(SelectStatement select, ParameterList parameters, boolean caseSensitive) {
    this.select = select;
    this.context = new EvaluationContext(parameters, caseSensitive);
  }

  public ResultCursor run(RowSource rowSource) throws SQLException {
    if (!select.getGroupBy().isEmpty() || select.getHaving() != null) {
      throw new SQLFeatureNotSupportedException("GROUP BY and HAVING are not supported.");
    }
    if (select.getTable() != null) {
      addTable(select.getTable(), select.getAlias());
      for (SelectStatement.Join join : select.getJoins()) addTable(join.table, join.alias);
    }
    List<Expression> items = new ArrayList<Expression>();
    List<ColumnMeta> columns = new ArrayList<ColumnMeta>();
    expandItems(items, columns);
    Object[] sortKeys = sortKeys(items, columns);
    checkNames(items, sortKeys);
    for (int t = 0; t < tables.size(); t++) tableRows.add(read(rowSource.open(tables.get(t)), context.getColumns(t)));

    List<DataValue[]> output = new ArrayList<DataValue[]>();
    List<DataValue[]> keys = new ArrayList<DataValue[]>();
    collect(0, items, sortKeys, output, keys);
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

  /** Evaluates every expression once over NULL rows, so that an unknown column fails before any row is read. */
  private void checkNames(List<Expression> items, Object[] sortKeys) throws SQLException {
    for (Expression item : items) item.evaluate(context);
    if (select.getCriteria() != null) select.getCriteria().evaluate(context);
    for (SelectStatement.Join join : select.getJoins()) {
      if (join.condition != null) join.condition.evaluate(context);
    }
    for (Object key : sortKeys) {
      if (key instanceof Expression) ((Expression) key).evaluate(context);
    }
  }

  /** Walks the tables in order (nested loops), keeping the combinations that the joins and WHERE accept. */
  private void collect(int table, List<Expression> items, Object[] sortKeys, List<DataValue[]> output, List<DataValue[]> keys) throws SQLException {
    if (table == tables.size()) {
      if (select.getCriteria() != null && !Boolean.TRUE.equals(AbstractHandler.truthOf(select.getCriteria().evaluate(context)))) {
        return;
      }
      DataValue[] row = new DataValue[items.size()];
      for (int c = 0; c < row.length; c++) row[c] = items.get(c).evaluate(context);
      DataValue[] key = new DataValue[sortKeys.length];
      for (int k = 0; k < key.length; k++) {
        key[k] = sortKeys[k] instanceof Integer ? row[(Integer) sortKeys[k]] : ((Expression) sortKeys[k]).evaluate(context);
      }
      output.add(row);
      keys.add(key);
      return;
    }
    SelectStatement.Join join = table == 0 ? null : select.getJoins().get(table - 1);
    boolean matched = false;
    for (DataValue[] row : tableRows.get(table)) {
      context.setRow(table, row);
      if (join != null && join.condition != null && !Boolean.TRUE.equals(AbstractHandler.truthOf(join.condition.evaluate(context)))) {
        continue;
      }
      matched = true;
      collect(table + 1, items, sortKeys, output, keys);
    }
    if (!matched && join != null && join.type.equals("LEFT")) {
      context.setRow(table, null);
      collect(table + 1, items, sortKeys, output, keys);
    }
    context.setRow(table, null);
  }

  /** Reads the rows of a source, each laid out as the table's columns (matched by name; a column the source lacks is NULL). */
  private static List<DataValue[]> read(ResultCursor source, ColumnMeta[] columns) throws SQLException {
    int[] from = new int[columns.length];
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
      for (DataValue value : output.get(r)) {
        String shown = value.isNull() ? null : value.asString("");
        text.add(shown == null ? null : context.isCaseSensitive() ? shown : shown.toLowerCase());
      }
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
    java.util.Arrays.sort(order, (x, y) -> {
      for (int k = 0; k < orderBy.size(); k++) {
        DataValue a = keys.get(x)[k];
        DataValue b = keys.get(y)[k];
        int result;
        if (a.isNull() || b.isNull()) {
          result = Boolean.compare(!a.isNull(), !b.isNull());
        } else {
          try {
            result = ComparisonExpression.compareValues(a, b, context.isCaseSensitive());
          } catch (SQLException e) {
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
    int to = (int) Math.min((long) from + limit, output.size());
    return new ArrayList<DataValue[]>(output.subList(from, to));
  }

  private int count(Expression expression, String clause, int none) throws SQLException {
    if (expression == null) return none;
    DataValue value = expression.evaluate(context);
    int count;
    try {
      count = value.isNull() ? -1 : Integer.parseInt(value.asString("").trim());
    } catch (NumberFormatException e) {
      count = -1;
    }
    if (count < 0) throw new SQLException(clause + " must be a whole number of 0 or more, not " + value.asString("NULL") + ".", "22023");
    return count;
  }
}
