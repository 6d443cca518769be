package DalroTro;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

// What an expression is evaluated over: the tables of the statement with the current row of each,
// the parameter values and whether text compares with case; the aggregates call it AggregateContext.
public class EvaluationContext {
  private final List<String> aliases = new ArrayList<String>();
  private final List<String> tableNames = new ArrayList<String>();
  private final List<ColumnMeta[]> columns = new ArrayList<ColumnMeta[]>();
  private final List<DataValue[]> rows = new ArrayList<DataValue[]>();
  private final ParameterList parameters;
  private final boolean caseSensitive;

  public EvaluationContext(ParameterList parameters, boolean caseSensitive) {
    // A null list becomes an empty one, so getParameters never returns null.
    this.parameters = parameters == null ? new ParameterList() : parameters;
    this.caseSensitive = caseSensitive;
  }

  /** Adds a table with its alias (null: its name); returns its number for setRow. */
  public int addTable(String alias, String tableName, ColumnMeta[] tableColumns) {
    // Without an alias, the table name serves as one, so the two then match the same qualifiers.
    aliases.add(alias == null ? tableName : alias);
    tableNames.add(tableName);
    columns.add(tableColumns);
    // No row yet: every column reads NULL until setRow.
    rows.add(null);
    // Tables are only ever added, so the number stays valid for the life of the context.
    return rows.size() - 1;
  }

  public String getAlias(int table) {
    return aliases.get(table);
  }

  public ColumnMeta[] getColumns(int table) {
    return columns.get(table);
  }

  /** Sets the current row of the table; null makes every column NULL (no row, as in an outer join). */
  public void setRow(int table, DataValue[] row) {
    rows.set(table, row);
  }

  public ParameterList getParameters() {
    return parameters;
  }

  public boolean isCaseSensitive() {
    return caseSensitive;
  }

  /** The tables whose alias or name matches the qualifier (all for null). */
  public List<Integer> findTables(String qualifier) {
    List<Integer> found = new ArrayList<Integer>();
    for (int t = 0; t < aliases.size(); t++) {
      // The alias matches without case; the table name matches only when the alias equals it. With
      // Orders AS o, "o" finds the table and "Orders" does not; an unaliased Orders is found by
      // "orders".
      if (qualifier == null || qualifier.equalsIgnoreCase(aliases.get(t))
          || (aliases.get(t).equalsIgnoreCase(tableNames.get(t)) && qualifier.equalsIgnoreCase(tableNames.get(t)))) {
        found.add(t);
      }
    }
    return found;
  }

  /** {table, column} of the column; an unknown or ambiguous name is an error. */
  private int[] locate(String qualifier, String name) throws SQLException {
    int[] found = null;
    for (int t : findTables(qualifier)) {
      ColumnMeta[] tableColumns = columns.get(t);
      for (int c = 0; c < tableColumns.length; c++) {
        if (tableColumns[c].getColumnName().equalsIgnoreCase(name)) {
          // A name found in a second table is ambiguous; for example, "id" in two tables with no
          // qualifier fails with SQLState 42702.
          if (found != null) {
            throw new SQLException("The column name '" + name + "' is ambiguous.", "42702");
          }
          found = new int[]{t, c};
          // Within one table the first match wins, so a name repeated in one table is not an
          // error.
          break;
        }
      }
    }
    if (found == null) {
      String full = qualifier == null ? name : qualifier + "." + name;
      // SQLState 42S22; the message shows the qualifier as written.
      throw new SQLException("The column '" + full + "' was not found.", "42S22");
    }
    return found;
  }

  public ColumnMeta findColumn(String qualifier, String name) throws SQLException {
    int[] at = locate(qualifier, name);
    return columns.get(at[0])[at[1]];
  }

  public DataValue getValue(String qualifier, String name) throws SQLException {
    int[] at = locate(qualifier, name);
    DataValue[] row = rows.get(at[0]);
    // An outer-join side with no row, or an unset cell, reads as NULL instead of failing.
    return row == null || row[at[1]] == null ? DataValue.nullValue() : row[at[1]];
  }

  /**
   * Null until setAggregates is called.
   */
  private java.util.Map<Expression, DataValue> aggregates;

  /** The value of each aggregate call for the current group; null where no aggregate may stand. */
  public java.util.Map<Expression, DataValue> getAggregates() {
    return aggregates;
  }

  public void setAggregates(java.util.Map<Expression, DataValue> aggregates) {
    this.aggregates = aggregates;
  }

  public DataValue[] getRow(int table) {
    // Null until setRow gives the table a row.
    return rows.get(table);
  }

  /** The number of the table that holds the column; an unknown or ambiguous name is an error. */
  public int findTable(String qualifier, String name) throws SQLException {
    // Fails with the same SQLStates as getValue when the name is unknown or ambiguous.
    return locate(qualifier, name)[0];
  }
}
