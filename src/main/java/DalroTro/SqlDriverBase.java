package DalroTro;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

// AutoCache's cache target: the JDBC connection to the cache database that CacheDriver/CacheConnection name
// (by default an H2 file), with its dialect; creates, fills, copies, reads and drops the cached tables and
// keeps when each was refreshed (table CacheStatus). SapHanaDriver is the SAP HANA target.
public class SqlDriverBase {
  /** The table in the cache database that holds when each cached table was last refreshed. */
  static final String STATUS_TABLE = "CacheStatus";
  protected final ConnectionInfo info;
  private Connection target;
  private BaseDialect dialect;

  public SqlDriverBase(ConnectionInfo connection) {
    this.info = connection;
  }

  /** The target for the settings: SAP HANA or any other JDBC database; a file source must say it can be written. */
  public static SqlDriverBase open(ConnectionInfo info) throws Exception {
    String driver = info.getDriver(), url = info.getConnectionString();
    // Either the driver or the URL may name a Parquet source, so both are checked.
    if (ParquetSupport.isParquetSource(driver) || ParquetSupport.isParquetSource(url)) {
      // A file source that cannot be written is refused before any connection is opened.
      if (!new ParquetSupport(info.getSource()).getCapabilities().supported) {
        throw new SQLException("AutoCache cannot write to the cache target " + driver + ".");
      }
    }
    // SAP HANA is recognised by its driver or its URL; every other target gets the generic class.
    SqlDriverBase target = SapHanaDriver.accepts(driver) || SapHanaDriver.accepts(url) ? new SapHanaDriver(info) : new SqlDriverBase(info);
    // Connecting here makes a bad driver or URL fail at open instead of at first use.
    target.getConnection();
    return target;
  }

  public String getDriverName() {
    // This is "JDBC" until getConnection has chosen a dialect.
    return dialect == null ? "JDBC" : dialect.getDialectName();
  }

  /** The JDBC connection to the target, opened on first use (the driver class loaded when one is named). */
  public synchronized Connection getConnection() throws SQLException {
    // The connection and its dialect are set up together, once; the method is synchronized so two
    // threads cannot both open one.
    if (target == null) {
      if (!ConfigReader.isNullOrEmpty(info.getDriver())) {
        try {
          // Loading the class lets the driver register itself with DriverManager; with no driver
          // named, DriverManager finds one by the URL alone.
          Class.forName(info.getDriver());
        } catch (ClassNotFoundException e) {
          // SQLState 08001 is the standard code for a client that cannot establish a connection.
          throw new SQLException("The cache driver class " + info.getDriver() + " is not on the class path.", "08001", e);
        }
      }
      target = DriverManager.getConnection(info.getConnectionString());
      // A null driver becomes "", so the dialect is picked from the source and the text " " plus
      // the URL.
      dialect = BaseDialect.forTarget(info.getSource(), ConfigReader.coalesce(info.getDriver(), "") + " " + info.getConnectionString());
      try {
        dialect.open(target, info.getConnectionString());
      } catch (Exception e) {
        throw new SQLException("The cache target's dialect cannot be set up: " + ConfigReader.getErrorMessage(e), e);
      }
    }
    return target;
  }

  /** The target's dialect (the target is connected first). */
  public BaseDialect getDialect() throws SQLException {
    getConnection();
    return dialect;
  }

  /** The query that reads the target's schema; none, the JDBC metadata being read instead. */
  public String getSchemaQuery(boolean schemaCache) throws Exception {
    return "";
  }

  /** The target's columns of the table (column null: all), typed as the dialect reads them. */
  public ColumnMeta[] getColumns(String catalog, String schema, String table, String column) throws Exception {
    List<ColumnMeta> columns = new ArrayList<ColumnMeta>();
    // A null column pattern in JDBC metadata does not narrow the search, so every column is
    // returned.
    try (ResultSet rs = getConnection().getMetaData().getColumns(catalog, schema, table, column)) {
      while (rs.next()) {
        ColumnMeta meta = new ColumnMeta(rs.getString("COLUMN_NAME"), getDialect().toJdbcType(rs.getString("TYPE_NAME"), rs.getInt("DATA_TYPE")), rs.getInt("COLUMN_SIZE"));
        // The table name comes from the argument, not from the metadata row.
        meta.setTableName(table);
        columns.add(meta);
      }
    }
    return columns.toArray(new ColumnMeta[0]);
  }

  /** Runs the command on the target with the values for its '?' places (null: none); the update count. */
  public int executeCommand(StatementRequest command, List<Object> parameters, int timeout) throws Exception {
    try (PreparedStatement statement = getConnection().prepareStatement(command.getStatement().sqlText())) {
      // A timeout of 0 or less leaves the driver's default in place.
      if (timeout > 0) statement.setQueryTimeout(timeout);
      // JDBC parameters are numbered from 1; a null list binds nothing.
      for (int i = 0; parameters != null && i < parameters.size(); i++) statement.setObject(i + 1, parameters.get(i));
      return statement.executeUpdate();
    }
  }

  private int execute(String sql, Object... parameters) throws Exception {
    // A timeout of 0 means none is set.
    return executeCommand(new StatementRequest(SqlStatement.parse(sql), 1), java.util.Arrays.asList(parameters), 0);
  }

  public boolean tableExists(TableName table) throws Exception {
    // Null types means a table of any type counts.
    try (ResultSet rs = getConnection().getMetaData().getTables(table.getCatalog(), table.getSchema(), table.getTable(), null)) {
      return rs.next();
    }
  }

  /** Drops the table when it exists; unbind also forgets when it was refreshed. */
  public void dropTable(TableName table, boolean unbind) throws Exception {
    DropStatement drop = new DropStatement(null);
    drop.setTable(table);
    // IF EXISTS makes dropping a missing table no error.
    drop.setIfExists(true);
    execute(getDialect().toSql(drop));
    // The status table is only created by markRefreshed, so it may not exist yet.
    if (unbind && tableExists(new TableName(null, null, STATUS_TABLE))) {
      // Status rows are keyed by the bare table name, without catalog or schema.
      execute("DELETE FROM " + quote(STATUS_TABLE) + " WHERE " + quote("TableName") + " = ?", table.getTable());
    }
  }

  /** Copies the rows of source into dest: created from source, or, with merge, dest's rows replaced when it exists. */
  public TableName copyTable(TableName source, TableName dest, boolean merge, CopyOptions mergeOptions) throws Exception {
    SqlWriter writer = new SqlWriter(getDialect().getQueryBuilder());
    // With merge and an existing dest, the table is kept and only its rows are replaced; otherwise
    // dest is created from source.
    if (merge && tableExists(dest)) {
      execute("DELETE FROM " + writer.name(dest));
      execute("INSERT INTO " + writer.name(dest) + " SELECT * FROM " + writer.name(source));
    } else {
      execute("CREATE TABLE " + writer.name(dest) + " AS (SELECT * FROM " + writer.name(source) + ")");
    }
    return dest;
  }

  /** Creates the table with the columns, their types mapped by the dialect over the rows to be cached (or null). */
  public void createTable(TableName table, ColumnMeta[] columns, ResultCursor rows) throws Exception {
    execute(getDialect().createTableSql(table, columns, rows));
  }

  /** Inserts every row of the cursor, each value as its column's Java type. */
  public void insertRows(TableName table, ColumnMeta[] columns, ResultCursor rows) throws Exception {
    SqlWriter writer = new SqlWriter(getDialect().getQueryBuilder());
    StringBuilder names = new StringBuilder(), places = new StringBuilder();
    for (int i = 0; i < columns.length; i++) {
      names.append(i > 0 ? ", " : "").append(writer.quote(columns[i].getColumnName()));
      // With 3 columns the places read "?, ?, ?".
      places.append(i > 0 ? ", ?" : "?");
    }
    try (PreparedStatement insert = getConnection().prepareStatement("INSERT INTO " + writer.name(table) + " (" + names + ") VALUES (" + places + ")")) {
      while (rows.next()) {
        // Each value is read as its column's type and bound by its 1-based position.
        for (int i = 0; i < columns.length; i++) insert.setObject(i + 1, rows.getValue(i, columns[i].getDataType()));
        insert.addBatch();
      }
      // All rows go in a single batch; an empty cursor sends an empty batch.
      insert.executeBatch();
    }
  }

  /** The table's rows, read as the columns (by name). */
  public ResultCursor readTable(TableName table, ColumnMeta[] columns) throws Exception {
    SqlWriter writer = new SqlWriter(getDialect().getQueryBuilder());
    StringBuilder names = new StringBuilder();
    for (int i = 0; i < columns.length; i++) names.append(i > 0 ? ", " : "").append(writer.quote(columns[i].getColumnName()));
    StatementHandle handle = getDialect().executeStatement(new StatementRequest(SqlStatement.parse("SELECT " + names + " FROM " + writer.name(table)), 1));
    try {
      // The handle is closed once fetchResult returns, also when it fails.
      return dialect.fetchResult(handle, columns, 0);
    } finally {
      handle.close();
    }
  }

  /** When the table was last refreshed (milliseconds since 1970), 0 when never. */
  public long lastRefreshed(TableName table) throws Exception {
    // With no status table, no table has been refreshed yet.
    if (!tableExists(new TableName(null, null, STATUS_TABLE))) return 0;
    try (PreparedStatement select = getConnection().prepareStatement("SELECT " + quote("RefreshedAt") + " FROM " + quote(STATUS_TABLE) + " WHERE " + quote("TableName") + " = ?")) {
      select.setString(1, table.getTable());
      try (ResultSet rs = select.executeQuery()) {
        // A table with no status row counts as never refreshed.
        return rs.next() ? rs.getLong(1) : 0;
      }
    }
  }

  /** Notes that the table was refreshed now. */
  public void markRefreshed(TableName table) throws Exception {
    if (!tableExists(new TableName(null, null, STATUS_TABLE))) {
      // BIGINT with 19 digits holds any long, since Long.MAX_VALUE, 9223372036854775807, has 19
      // digits.
      ColumnMeta name = new ColumnMeta("TableName", java.sql.Types.VARCHAR, 255), at = new ColumnMeta("RefreshedAt", java.sql.Types.BIGINT, 19);
      createTable(new TableName(null, null, STATUS_TABLE), new ColumnMeta[] {name, at}, null);
    }
    // Deleting before inserting keeps one row per table name.
    execute("DELETE FROM " + quote(STATUS_TABLE) + " WHERE " + quote("TableName") + " = ?", table.getTable());
    execute("INSERT INTO " + quote(STATUS_TABLE) + " (" + quote("TableName") + ", " + quote("RefreshedAt") + ") VALUES (?, ?)", table.getTable(), System.currentTimeMillis());
  }

  private String quote(String name) throws SQLException {
    return getDialect().getQueryBuilder().quote(name);
  }

  public void close() throws SQLException {
    if (target != null) target.close();
    // Setting target to null makes the next getConnection open a new connection and choose its
    // dialect again.
    target = null;
  }
}
