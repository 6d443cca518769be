package DalroTro;

import java.sql.SQLFeatureNotSupportedException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

// Makes the cursors of schema-only queries: a result of given columns and rows, or the columns of a
// schema (SchemaSpec) over a source cursor.
public class CursorFactory {
  private final ResultCursor source;
  private ColumnMeta[] columns = new ColumnMeta[0];
  private final List<DataValue[]> rows = new ArrayList<DataValue[]>();

  public CursorFactory(StatementContext context, ResultCursor source) {
    this.source = source;
  }

  public CursorFactory(ProviderConnection connection, ResultCursor source) {
    this.source = source;
  }

  /** The columns and rows (each a Vector of values, DataValue or plain objects) of the cursor to open. */
  public CursorFactory prepare(ColumnMeta[] columns, Vector<Vector> rows) {
    this.columns = columns;
    for (Vector row : rows) {
      DataValue[] values = new DataValue[columns.length];
      for (int c = 0; c < values.length; c++) {
        // Short rows are padded with null; values past the last column are dropped.
        Object value = c < row.size() ? row.get(c) : null;
        // Plain objects are converted to DataValue; DataValue entries are kept as they are.
        values[c] = value instanceof DataValue ? (DataValue) value : AmazonMarketplacePreparedStatement.toDataValue(value);
      }
      this.rows.add(values);
    }
    return this;
  }

  /** The schema's columns, with no rows (schema only) or the source's rows. */
  public CursorFactory prepare(SchemaSpec schema, SelectStatement statement, boolean schemaOnly) throws Exception {
    // A schema with no columns takes the source's columns.
    this.columns = source != null && schema.toColumns().length == 0 ? source.getColumns() : schema.toColumns();
    if (!schemaOnly && source != null) {
      // Reads the source to its end, so it is consumed.
      while (source.next()) {
        DataValue[] values = new DataValue[columns.length];
        // Source column c fills column c by position.
        for (int c = 0; c < values.length; c++) values[c] = source.getDataValue(c);
        rows.add(values);
      }
    }
    return this;
  }

  public ResultCursor open() {
    return new ResultCursor(columns, rows);
  }

  /** The result of an ExecSp query for the schema: ExecSp is not supported yet. */
  public ResultCursor openFor(QueryRequest request, SchemaSpec schema, ParameterList parameters, String execSpParameter) throws Exception {
    // Always throws.
    throw new SQLFeatureNotSupportedException("ExecSp table-valued functions are not supported yet.");
  }
}
