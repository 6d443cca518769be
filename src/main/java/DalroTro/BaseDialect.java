package DalroTro;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

// The SQL dialect of a cache target database (AutoCache's CacheConnection): its types (from the target's JDBC
// metadata, or the standard ones), how names are quoted, the DDL it writes; DatabricksDialect and
// SybaseDialect are its targets with their own rules.
public class BaseDialect {
  /**
   * Only the logging below uses it. When it is null, the dialect logs nothing.
   */
  protected final ProviderConnection connection;
  /** The target's types, as getTypeInfo lists them. */
  protected Vector typeInfo;
  protected QueryBuilder queryBuilder;
  /** The options the SQL writer takes (the query builder). */
  protected QueryBuilder options;
  protected StatementListener listener;
  protected ServerVersion serverVersion;
  private java.sql.Connection target;
  private String url;
  private Map<String, String> properties = new Hashtable<String, String>();
  /**
   * This is used only to ask whether a negative scale may be written. It reads the target URL's
   * properties through settingOf.
   */
  private final BaseTypeMapper typeMapper = new BaseTypeMapper() {};

  public BaseDialect(ProviderConnection conn) {
    this.connection = conn;
  }

  /** The dialect of the target that the JDBC URL (or driver class) names. */
  public static BaseDialect forTarget(ProviderConnection conn, String url) {
    // The first match wins, so a URL that both checks accept gets the Databricks dialect. Both
    // subclasses take a ConnectionBase, so the cast throws for any other ProviderConnection.
    if (DatabricksDialect.isDatabricksUrl(url)) return new DatabricksDialect((ConnectionBase) conn);
    if (SybaseDialect.isSybaseUrl(url)) return new SybaseDialect((ConnectionBase) conn);
    return new BaseDialect(conn);
  }

  /** The target's connection (null when the dialect only writes SQL) and its URL; loads the defaults. */
  public void open(java.sql.Connection target, String url) throws Exception {
    // Both fields must be set before loadDefaults, because it parses this URL and reads the types
    // from this target.
    this.target = target;
    this.url = url;
    loadDefaults(false);
  }

  /** The target's name: a dialect's own ("Databricks" ...), or the database product the target reports ("SQL" without one). */
  public String getDialectName() {
    // Every subclass is named by its class name with "Dialect" cut out, so DatabricksDialect gives
    // "Databricks". getQueryBuilder compares against exactly that string.
    if (getClass() != BaseDialect.class) return getClass().getSimpleName().replace("Dialect", "");
    try {
      // A target whose metadata cannot be read is treated like having no target at all.
      return target != null ? target.getMetaData().getDatabaseProductName() : "SQL";
    } catch (SQLException e) {
      return "SQL";
    }
  }

  /** Reads the target URL's properties (unless kept), the query builder and the types. */
  protected void loadDefaults(boolean keepProps) throws Exception {
    // With keepProps the properties parsed earlier are kept, so only the query builder and the
    // types are read again.
    if (!keepProps) properties = parseProperties(url);
    // getQueryBuilder caches its builder, so options and queryBuilder end up as the same object.
    options = getQueryBuilder();
    // The types are read again on every call, even when typeInfo is already set.
    typeInfo = getTypeInfo();
  }

  /** The properties of the target URL (";name=value" or "?name=value&..."), names in lower case. */
  protected Map<String, String> getConnectionProperties() {
    return properties;
  }

  static Map<String, String> parseProperties(String url) {
    Map<String, String> values = new Hashtable<String, String>();
    if (url == null) return values;
    for (String part : url.split("[;?&]")) {
      int eq = part.indexOf('=');
      if (eq > 0) values.put(part.substring(0, eq).trim().toLowerCase(), part.substring(eq + 1).trim());
    }
    return values;
  }

  /** Names are quoted with the target's quote (from its metadata; without a target, Databricks' backquote or the double quote). */
  public QueryBuilder getQueryBuilder() {
    // The builder is built once, so the quote chosen on the first call stays for the life of this
    // dialect.
    if (queryBuilder == null) {
      String quote = "Databricks".equals(getDialectName()) ? "`" : "\"";
      try {
        // A blank quote string means the target reports no identifier quoting. In that case the
        // default quote is kept.
        if (target != null && !ConfigReader.isBlank(target.getMetaData().getIdentifierQuoteString())) {
          quote = target.getMetaData().getIdentifierQuoteString().trim();
        }
      } catch (SQLException e) {
        // A failure here is only logged, and the default quote is used.
        log(2, "The identifier quote of the cache target cannot be read: {0}", new Object[] {e.getMessage()});
      }
      queryBuilder = new QueryBuilder(quote);
      queryBuilder.quoteIdentifiers = true;
    }
    return queryBuilder;
  }

  /** The SQL text of a statement node for the target. */
  public String toSql(BaseStatement statement) throws Exception {
    // The listener is told before the SQL is written, so it also sees a statement whose writing
    // then throws.
    if (listener != null) listener.onStatement(new SqlStatement(statement));
    return new SqlWriter(getQueryBuilder()).append(statement).toSql();
  }

  public void setListener(StatementListener listener) {
    this.listener = listener;
  }

  /** CREATE TABLE of the columns, each written by buildColumnDdl over the rows to be cached (or null). */
  public String createTableSql(TableName table, ColumnMeta[] columns, ResultCursor rows) throws Exception {
    // typeInfo is null when open was never called. A null URL then parses to no properties.
    if (typeInfo == null) loadDefaults(false);
    List<ColumnDdl> ddl = new ArrayList<ColumnDdl>();
    DefinitionContext ctx = new DefinitionContext(table);
    for (ColumnMeta column : columns) ddl.add(buildColumnDdl(rows, ctx, new ColumnDefinition(column)));
    return toSql(new CreateTableNode(table, ddl));
  }

  /**
   * The column as CREATE TABLE writes it: quoted name, the target's type with its size, NOT NULL; a type with a scale and
   * no scale declared takes the most fraction digits of the cursor's values, so that none is lost.
   */
  public ColumnDdl buildColumnDdl(ResultCursor cursor, DefinitionContext ctx, ColumnDefinition column) throws Exception {
    if (typeInfo == null) loadDefaults(false);
    // A typeMode of 1 always writes a text column, whatever the data type is.
    TypeInfo type = findType(column.typeMode == 1 ? Types.VARCHAR : TypeMapper.toSqlType(column.dataType));
    // A size that is missing or not a number counts as 0, which means no declared size.
    int size = ConfigReader.parseInt(column.size, 0);
    // A declared scale wins. Otherwise the type's default scale is used, which is 0 for the
    // standard DECIMAL.
    int scale = column.scale == null ? ConfigReader.parseInt(type.defaultScale, 0) : ConfigReader.parseInt(column.scale, 0);
    String text = type.createPattern;
    if (text.contains("{0}")) {
      // A declared size is capped at the type's precision: size 50 on DECIMAL (precision 38) gives
      // 38. With no size, the default precision is used, or the type's full precision if there is
      // no default.
      int precision = size > 0 ? Math.min(size, type.precision) : ConfigReader.parseInt(type.defaultPrecision, type.precision);
      // Cached values with 1.250 and 3.5 give 2 fraction digits, so DECIMAL(38,2). A column the
      // cursor lacks adds nothing.
      if (column.scale == null && cursor != null) scale = Math.max(scale, fractionDigits(cursor, cursor.findColumn(column.name)));
      // fractionDigits never returns less than 0, so a negative scale can come only from a
      // declared or default scale. It is kept only when the URL settings allow it.
      if (scale < 0 && !typeMapper.isNegativePrecisionSupported(name -> settingOf(name))) scale = 0;
      // The scale never exceeds the precision: size 10 with 12 fraction digits is written as
      // (10,10).
      text = text.replace("{0}", String.valueOf(precision)).replace("{1}", String.valueOf(Math.min(scale, precision)));
    } else if (type.createParams != null && type.createParams.toLowerCase().contains("length") && size > 0 && size <= type.precision) {
      text += "(" + size + ")";
    }
    return new ColumnDdl(column, getQueryBuilder().quote(column.name) + " " + text + (column.nullable ? "" : " NOT NULL"));
  }

  /** The most fraction digits among the values of the column (from 0) in the rows. */
  private static int fractionDigits(ResultCursor rows, int column) throws Exception {
    int digits = 0;
    for (DataValue[] row : rows.getRows()) {
      // stripTrailingZeros makes 2.500 count as 1 digit and a whole number as 0 or less. Null
      // values are skipped.
      if (column >= 0 && row[column] != null && !row[column].isNull()) digits = Math.max(digits, row[column].asBigDecimal(java.math.BigDecimal.ZERO).stripTrailingZeros().scale());
    }
    return digits;
  }

  /** A target URL property as a setting (SupportsNegativePrecisionScale=true ...): a Boolean for true/false. */
  private Object settingOf(String name) {
    String value = properties.get(name.toLowerCase());
    // Any other value is returned as the raw string, or null when the property is absent.
    return "true".equalsIgnoreCase(value) ? Boolean.TRUE : "false".equalsIgnoreCase(value) ? Boolean.FALSE : value;
  }

  /** The target's type for a java.sql.Types code: by its own code, then its reported one, then a close one, else text (the first type). */
  public TypeInfo findType(int sqlType) throws SQLException {
    if (typeInfo == null) typeInfo = getTypeInfo();
    // The close codes are tried in the listed order: REAL tries FLOAT before DOUBLE, and TINYINT
    // goes up only to SMALLINT.
    int[] close = sqlType == Types.BOOLEAN ? new int[] {Types.BIT} : sqlType == Types.BIT ? new int[] {Types.BOOLEAN}
        : sqlType == Types.TINYINT ? new int[] {Types.SMALLINT} : sqlType == Types.REAL ? new int[] {Types.FLOAT, Types.DOUBLE}
        : sqlType == Types.DOUBLE ? new int[] {Types.FLOAT} : sqlType == Types.NUMERIC ? new int[] {Types.DECIMAL}
        : sqlType == Types.DECIMAL ? new int[] {Types.NUMERIC} : new int[0];
    TypeInfo found = typeOf(sqlType);
    for (int i = 0; found == null && i < close.length; i++) found = typeOf(close[i]);
    // getTypeInfo never returns an empty list and always puts VARCHAR first, so an unknown code
    // gets the VARCHAR type.
    return found != null ? found : (TypeInfo) typeInfo.get(0);
  }

  private TypeInfo typeOf(int sqlType) {
    // An exact code anywhere in the list beats a reported-type match that comes earlier in the
    // list.
    for (Object info : typeInfo) if (((TypeInfo) info).sqlType == sqlType) return (TypeInfo) info;
    for (Object info : typeInfo) if (((TypeInfo) info).reportedType() == sqlType) return (TypeInfo) info;
    return null;
  }

  /** The target's types from its JDBC metadata (the first type listed for each code), or the standard ones. */
  protected Vector getTypeInfo() throws SQLException {
    Vector types = new Vector();
    if (target != null) {
      try (ResultSet rs = target.getMetaData().getTypeInfo()) {
        while (rs.next()) {
          TypeInfo ti = new TypeInfo();
          ti.typeName = rs.getString("TYPE_NAME");
          ti.sqlType = rs.getInt("DATA_TYPE");
          ti.precision = rs.getInt("PRECISION");
          ti.createParams = rs.getString("CREATE_PARAMS");
          String params = ti.createParams == null ? "" : ti.createParams.toLowerCase();
          // Only a type whose CREATE_PARAMS names both precision and scale gets placeholders.
          // "precision,scale" on DECIMAL gives "DECIMAL({0},{1})".
          ti.createPattern = params.contains("precision") && params.contains("scale") ? ti.typeName + "({0},{1})" : ti.typeName;
          ti.localTypeName = rs.getString("LOCAL_TYPE_NAME");
          // A type whose nullability the target does not know counts as nullable.
          ti.nullable = rs.getShort("NULLABLE") != DatabaseMetaData.typeNoNulls;
          ti.caseSensitive = rs.getBoolean("CASE_SENSITIVE");
          boolean listed = false;
          // Only the first type listed for each code is kept. For example, a second VARCHAR-coded
          // type name is dropped.
          for (Object other : types) listed |= ((TypeInfo) other).sqlType == ti.sqlType;
          // VARCHAR comes first, as the type of last resort.
          if (!listed) types.add(ti.sqlType == Types.VARCHAR ? 0 : types.size(), ti);
        }
      }
      // A metadata list with no VARCHAR is discarded whole, and the standard types below are used
      // instead.
      if (!types.isEmpty() && ((TypeInfo) types.get(0)).sqlType == Types.VARCHAR) return types;
      types.clear();
    }
    // VARCHAR must stay first here too, since findType falls back to index 0.
    Object[][] standard = {
        {"VARCHAR", Types.VARCHAR, Integer.MAX_VALUE, "length"}, {"CHAR", Types.CHAR, 255, "length"},
        {"BOOLEAN", Types.BOOLEAN, 1, null}, {"SMALLINT", Types.SMALLINT, 5, null}, {"INTEGER", Types.INTEGER, 10, null},
        {"BIGINT", Types.BIGINT, 19, null}, {"REAL", Types.REAL, 24, null}, {"DOUBLE PRECISION", Types.DOUBLE, 53, null},
        {"DECIMAL", Types.DECIMAL, 38, "precision, scale"}, {"DATE", Types.DATE, 10, null}, {"TIME", Types.TIME, 8, null},
        {"TIMESTAMP", Types.TIMESTAMP, 29, null}, {"VARBINARY", Types.VARBINARY, Integer.MAX_VALUE, "length"}};
    for (Object[] row : standard) {
      TypeInfo ti = new TypeInfo();
      ti.typeName = (String) row[0];
      ti.localTypeName = ti.typeName;
      ti.sqlType = (Integer) row[1];
      ti.precision = (Integer) row[2];
      ti.createParams = (String) row[3];
      // Only DECIMAL gets placeholders and defaults (38,0). CHAR, VARCHAR and VARBINARY take a
      // size through their "length" parameter instead.
      ti.createPattern = ti.sqlType == Types.DECIMAL ? "DECIMAL({0},{1})" : ti.typeName;
      ti.defaultPrecision = ti.sqlType == Types.DECIMAL ? "38" : null;
      ti.defaultScale = ti.sqlType == Types.DECIMAL ? "0" : null;
      ti.nullable = true;
      types.add(ti);
    }
    return types;
  }

  /** The java.sql.Types code of a target column's type: an unsigned integer is read as the next wider type. */
  public int toJdbcType(String typeName, int reportedType) {
    // Only a name that starts with "UNSIGNED " (any case, followed by a space) is widened. An
    // unsigned INTEGER can exceed int, so it is read as BIGINT. An unsigned BIGINT can exceed
    // long, so every other code is read as DECIMAL.
    if (!isUnsignedIntegerType(typeName)) return reportedType;
    switch (reportedType) {
      case Types.TINYINT: return Types.SMALLINT;
      case Types.SMALLINT: return Types.INTEGER;
      case Types.INTEGER: return Types.BIGINT;
      default: return Types.DECIMAL;
    }
  }

  protected boolean isUnsignedIntegerType(String sqlType) {
    return sqlType != null && sqlType.trim().toUpperCase().startsWith("UNSIGNED ");
  }

  /** The target server's version from its JDBC metadata, or null without a target. */
  public ServerVersion getServerVersion() throws Exception {
    // The version is read once and cached. It stays null until a target is opened.
    if (serverVersion == null && target != null) {
      DatabaseMetaData metaData = target.getMetaData();
      serverVersion = new ServerVersion(metaData.getDatabaseMajorVersion(), metaData.getDatabaseMinorVersion());
    }
    return serverVersion;
  }

  /** Runs the request's text on the target. */
  protected StatementHandle executeStatement(StatementRequest request) throws SQLException {
    // SQLState 08003 is the standard code for a connection that does not exist.
    if (target == null) throw new SQLException("The " + getDialectName() + " dialect has no connection to its cache target.", "08003");
    java.sql.Statement statement = target.createStatement();
    try {
      boolean hasResult = statement.execute(request.getStatement().sqlText());
      // The update count is -1 when the statement gave a result set, as JDBC reports it.
      return new StatementHandle(statement, hasResult ? statement.getResultSet() : null, hasResult ? -1 : statement.getUpdateCount());
    } catch (SQLException e) {
      // The statement is closed here only on failure. On success the returned handle owns it.
      statement.close();
      throw e;
    }
  }

  /** The rows of a statement's result (all of them when maxRows is 0), as the target reports their columns when none are given. */
  protected ResultCursor fetchResult(StatementHandle handle, ColumnMeta[] columns, int maxRows) throws SQLException {
    List<DataValue[]> rows = new ArrayList<DataValue[]>();
    // A statement without a result set gives an empty cursor with the given columns, or with none.
    if (handle.resultSet == null) return new ResultCursor(columns == null ? new ColumnMeta[0] : columns, rows);
    ResultSetMetaData metaData = handle.resultSet.getMetaData();
    if (columns == null) {
      columns = new ColumnMeta[metaData.getColumnCount()];
      for (int i = 0; i < columns.length; i++) {
        // JDBC columns count from 1, while the ColumnMeta array counts from 0.
        columns[i] = new ColumnMeta(metaData.getColumnLabel(i + 1), toJdbcType(metaData.getColumnTypeName(i + 1), metaData.getColumnType(i + 1)), metaData.getPrecision(i + 1));
      }
    }
    // The limit is checked before next, so the result set is never advanced past the last row that
    // was kept.
    while ((maxRows <= 0 || rows.size() < maxRows) && handle.resultSet.next()) {
      DataValue[] row = new DataValue[columns.length];
      // With given columns, only that many values are read, by position from the first column.
      for (int i = 0; i < row.length; i++) row[i] = AmazonMarketplacePreparedStatement.toDataValue(handle.resultSet.getObject(i + 1));
      rows.add(row);
    }
    return new ResultCursor(columns, rows);
  }

  protected Locale getLocale() {
    return Locale.getDefault();
  }

  protected void log(int level, String message, Object[] args) {
    log(level, getDialectName(), message, args);
  }

  protected void log(int level, Object category, String message, Object[] args) {
    // Without a connection, messages are dropped.
    if (connection != null) connection.getLogger().log(level, category, message, args);
  }
}
