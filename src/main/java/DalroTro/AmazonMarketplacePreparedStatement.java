package DalroTro;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;

// The driver's java.sql.PreparedStatement: one statement parsed once, run with the values set for
// its '?' and '@name' parameters (numbered from 1 in the order the statement first names them).
public class AmazonMarketplacePreparedStatement extends AmazonMarketplaceStatement implements PreparedStatement {
  private final BaseCursorStatement statement;
  private final ParameterList parameters = new ParameterList();

  public AmazonMarketplacePreparedStatement(AmazonMarketplaceConnection connection, String sql) throws SQLException {
    super(connection);
    this.statement = parse(sql);
  }

  /** The DataValue of a Java value as JDBC callers pass it. */
  static DataValue toDataValue(Object value) {
    if (value == null) return DataValue.nullValue();
    if (value instanceof Boolean) return (Boolean) value ? DataValue.trueValue() : DataValue.falseValue();
    if (value instanceof Integer || value instanceof Short || value instanceof Byte) return new DataValue(Types.INTEGER, ((Number) value).intValue(), null);
    if (value instanceof Long) return new DataValue(Types.BIGINT, value, null);
    if (value instanceof BigDecimal) return new DataValue(Types.DECIMAL, value, null);
    if (value instanceof Double || value instanceof Float) return new DataValue(Types.DOUBLE, ((Number) value).doubleValue(), null);
    if (value instanceof java.util.Date) {
      // java.sql.Date and Time have no toInstant: the instant is taken from their milliseconds
      DateTime date = new DateTime(java.time.Instant.ofEpochMilli(((java.util.Date) value).getTime()));
      return new DataValue(value instanceof Date ? Types.DATE : Types.TIMESTAMP, date, null);
    }
    return new DataValue(Types.VARCHAR, value.toString(), null);
  }

  private void set(int index, Object value) throws SQLException {
    checkOpen();
    int count = statement.getQuery().getParameterCount();
    if (index < 1 || index > count) throw new SQLException("There is no parameter " + index + "; the statement has " + count + ".", "07009");
    parameters.set(index, toDataValue(value));
  }

  @Override public ResultSet executeQuery() throws SQLException {
    checkOpen();
    return runQuery(statement, parameters);
  }

  @Override public int executeUpdate() throws SQLException {
    checkOpen();
    return runUpdate(statement, parameters);
  }

  @Override public boolean execute() throws SQLException {
    checkOpen();
    return run(statement, parameters);
  }

  @Override public void clearParameters() { parameters.clear(); }
  @Override public void setNull(int index, int sqlType) throws SQLException { set(index, null); }
  @Override public void setNull(int index, int sqlType, String typeName) throws SQLException { set(index, null); }
  @Override public void setBoolean(int index, boolean x) throws SQLException { set(index, x); }
  @Override public void setByte(int index, byte x) throws SQLException { set(index, x); }
  @Override public void setShort(int index, short x) throws SQLException { set(index, x); }
  @Override public void setInt(int index, int x) throws SQLException { set(index, x); }
  @Override public void setLong(int index, long x) throws SQLException { set(index, x); }
  @Override public void setFloat(int index, float x) throws SQLException { set(index, x); }
  @Override public void setDouble(int index, double x) throws SQLException { set(index, x); }
  @Override public void setBigDecimal(int index, BigDecimal x) throws SQLException { set(index, x); }
  @Override public void setString(int index, String x) throws SQLException { set(index, x); }
  @Override public void setNString(int index, String x) throws SQLException { set(index, x); }
  @Override public void setDate(int index, Date x) throws SQLException { set(index, x); }
  @Override public void setDate(int index, Date x, Calendar cal) throws SQLException { set(index, x); }
  @Override public void setTime(int index, Time x) throws SQLException { set(index, x); }
  @Override public void setTime(int index, Time x, Calendar cal) throws SQLException { set(index, x); }
  @Override public void setTimestamp(int index, Timestamp x) throws SQLException { set(index, x); }
  @Override public void setTimestamp(int index, Timestamp x, Calendar cal) throws SQLException { set(index, x); }
  @Override public void setObject(int index, Object x) throws SQLException { set(index, x); }
  @Override public void setObject(int index, Object x, int targetSqlType) throws SQLException { set(index, x); }
  @Override public void setObject(int index, Object x, int targetSqlType, int scaleOrLength) throws SQLException { set(index, x); }
  @Override public void setBytes(int index, byte[] x) throws SQLException { throw new SQLFeatureNotSupportedException("setBytes"); }
  @Override public void setAsciiStream(int index, InputStream x, int length) throws SQLException { throw new SQLFeatureNotSupportedException("setAsciiStream"); }
  @Override public void setAsciiStream(int index, InputStream x, long length) throws SQLException { throw new SQLFeatureNotSupportedException("setAsciiStream"); }
  @Override public void setAsciiStream(int index, InputStream x) throws SQLException { throw new SQLFeatureNotSupportedException("setAsciiStream"); }
  @Override @Deprecated public void setUnicodeStream(int index, InputStream x, int length) throws SQLException { throw new SQLFeatureNotSupportedException("setUnicodeStream"); }
  @Override public void setBinaryStream(int index, InputStream x, int length) throws SQLException { throw new SQLFeatureNotSupportedException("setBinaryStream"); }
  @Override public void setBinaryStream(int index, InputStream x, long length) throws SQLException { throw new SQLFeatureNotSupportedException("setBinaryStream"); }
  @Override public void setBinaryStream(int index, InputStream x) throws SQLException { throw new SQLFeatureNotSupportedException("setBinaryStream"); }
  @Override public void setCharacterStream(int index, Reader reader, int length) throws SQLException { throw new SQLFeatureNotSupportedException("setCharacterStream"); }
  @Override public void setCharacterStream(int index, Reader reader, long length) throws SQLException { throw new SQLFeatureNotSupportedException("setCharacterStream"); }
  @Override public void setCharacterStream(int index, Reader reader) throws SQLException { throw new SQLFeatureNotSupportedException("setCharacterStream"); }
  @Override public void setNCharacterStream(int index, Reader value, long length) throws SQLException { throw new SQLFeatureNotSupportedException("setNCharacterStream"); }
  @Override public void setNCharacterStream(int index, Reader value) throws SQLException { throw new SQLFeatureNotSupportedException("setNCharacterStream"); }
  @Override public void setRef(int index, Ref x) throws SQLException { throw new SQLFeatureNotSupportedException("setRef"); }
  @Override public void setBlob(int index, Blob x) throws SQLException { throw new SQLFeatureNotSupportedException("setBlob"); }
  @Override public void setBlob(int index, InputStream inputStream, long length) throws SQLException { throw new SQLFeatureNotSupportedException("setBlob"); }
  @Override public void setBlob(int index, InputStream inputStream) throws SQLException { throw new SQLFeatureNotSupportedException("setBlob"); }
  @Override public void setClob(int index, Clob x) throws SQLException { throw new SQLFeatureNotSupportedException("setClob"); }
  @Override public void setClob(int index, Reader reader, long length) throws SQLException { throw new SQLFeatureNotSupportedException("setClob"); }
  @Override public void setClob(int index, Reader reader) throws SQLException { throw new SQLFeatureNotSupportedException("setClob"); }
  @Override public void setNClob(int index, NClob value) throws SQLException { throw new SQLFeatureNotSupportedException("setNClob"); }
  @Override public void setNClob(int index, Reader reader, long length) throws SQLException { throw new SQLFeatureNotSupportedException("setNClob"); }
  @Override public void setNClob(int index, Reader reader) throws SQLException { throw new SQLFeatureNotSupportedException("setNClob"); }
  @Override public void setArray(int index, Array x) throws SQLException { throw new SQLFeatureNotSupportedException("setArray"); }
  @Override public void setURL(int index, URL x) throws SQLException { set(index, x); }
  @Override public void setRowId(int index, RowId x) throws SQLException { throw new SQLFeatureNotSupportedException("setRowId"); }
  @Override public void setSQLXML(int index, SQLXML xmlObject) throws SQLException { throw new SQLFeatureNotSupportedException("setSQLXML"); }
  /** Adds a run of the statement with the parameter values set now to the batch (executeBatch). */
  @Override public void addBatch() throws SQLException {
    checkOpen();
    batch.add(statement);
    batchParameters.add(parameters.copy());
  }
  @Override public ResultSetMetaData getMetaData() { return null; }
  @Override public ParameterMetaData getParameterMetaData() throws SQLException { throw new SQLFeatureNotSupportedException("getParameterMetaData"); }
  @Override public ResultSet executeQuery(String sql) throws SQLException { throw new SQLException("A prepared statement runs its own SQL.", "HY000"); }
  @Override public int executeUpdate(String sql) throws SQLException { throw new SQLException("A prepared statement runs its own SQL.", "HY000"); }
  @Override public boolean execute(String sql) throws SQLException { throw new SQLException("A prepared statement runs its own SQL.", "HY000"); }
}
