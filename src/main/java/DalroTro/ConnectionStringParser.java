package DalroTro;

import java.util.Hashtable;

// Reads connection strings ("Name=value;Other='a;b'") into their values, and the helpers around
// connection values that the provider code calls under this name.
public class ConnectionStringParser {

  /**
   * Splits a connection string into its name/value pairs. Pairs are separated by ';'; a value may be
   * quoted with ' or " (a doubled quote stands for itself) to hold ';' or '='. Names keep their
   * spelling; an empty or null string gives an empty table.
   */
  public static Hashtable parse(String connectionString) throws ProviderException {
    Hashtable<String, String> values = new Hashtable<>();
    // An empty string, or text made only of ';' and spaces, also gives an empty table, because the
    // loop skips empty parts.
    if (connectionString == null) return values;
    int i = 0, n = connectionString.length();
    while (i < n) {
      int eq = connectionString.indexOf('=', i);
      int semi = connectionString.indexOf(';', i);
      // There is no '=' before the next ';', or none at all. An empty part (";;" or a trailing
      // ';') is skipped; any other text fails: "a;b=1" fails on "a".
      if (eq < 0 || (semi >= 0 && semi < eq)) {
        String rest = (semi < 0 ? connectionString.substring(i) : connectionString.substring(i, semi)).trim();
        if (!rest.isEmpty()) {
          throw new ProviderException("connectionstring", "Invalid connection string: the part \"" + rest + "\" has no '=' and value.");
        }
        i = semi < 0 ? n : semi + 1;
        continue;
      }
      // The name runs to the first '=', so a name cannot hold '='. A plain value may: "b=x=y"
      // gives b = "x=y".
      String name = connectionString.substring(i, eq).trim();
      // Only spaces after '=' are skipped, so a tab before a quote leaves the quote as part of a
      // plain value.
      i = eq + 1;
      while (i < n && connectionString.charAt(i) == ' ') i++;
      StringBuilder value = new StringBuilder();
      if (i < n && (connectionString.charAt(i) == '\'' || connectionString.charAt(i) == '"')) {
        char quote = connectionString.charAt(i++);
        while (true) {
          if (i >= n) throw new ProviderException("connectionstring", "Invalid connection string: the value of \"" + name + "\" has no closing quote.");
          char c = connectionString.charAt(i++);
          if (c == quote) {
            // A doubled quote inside the value stands for one, so 'it''s' gives it's; the other
            // quote character needs no doubling.
            if (i < n && connectionString.charAt(i) == quote) { value.append(quote); i++; } else break;
          } else {
            value.append(c);
          }
        }
        // Text between the closing quote and the next ';' is dropped: "a='x'y;b=1" gives a = x.
        int end = connectionString.indexOf(';', i);
        i = end < 0 ? n : end + 1;
      } else {
        int end = connectionString.indexOf(';', i);
        // A plain value runs to the next ';', so only a quoted value can hold one.
        value.append(end < 0 ? connectionString.substring(i) : connectionString.substring(i, end));
        i = end < 0 ? n : end + 1;
      }
      // Parts with an empty name ("=x") are dropped, and a repeated name keeps its last value.
      // Quoted values are trimmed too: "a=' x '" gives x.
      if (!name.isEmpty()) values.put(name, value.toString().trim());
    }
    return values;
  }

  /** The connection's value for the property, or "" when it is not set. */
  public static String getProperty(ConnectionBase connection, String name) {
    // Callers cannot tell an unset value from one set to "".
    String value = connection.getSettings().get(name);
    return value == null ? "" : value;
  }

  /**
   * The file protection that the context holds as its "FileProtectionSettings" object; without one,
   * protection is off and only plain files are read and written.
   */
  public static FileProtectionSettings getProtectionSettings(ServiceContext context) {
    Object settings = context.findObject("FileProtectionSettings");
    // Anything else stored under that name is ignored, just as when nothing is stored.
    return settings instanceof FileProtectionSettings ? (FileProtectionSettings) settings : new FileProtectionSettings(false, null, null);
  }

  /** The state that the context's connection keeps between statements. */
  public static ConnectionState getConnectionState(ServiceContext context) {
    return ConnectionState.of(context);
  }

  public static Object getCachedObject(ConnectionState state, String name) {
    return state.get(name);
  }

  public static void setCachedObject(ConnectionState state, String name, Object value) {
    state.set(name, value);
  }

  /** The parameters as a URL query ("?a=1&b=2", each name and value encoded), or "" when there are none. */
  public static String toQueryString(java.util.ArrayList params) {
    StringBuilder query = new StringBuilder();
    for (Object each : params) {
      QueryParameter param = (QueryParameter) each;
      // The first parameter opens with '?' and the rest with '&', in list order. Every element
      // must be a QueryParameter, else ClassCastException.
      query.append(query.length() == 0 ? "?" : "&").append(ConfigReader.urlEncode(param.getName())).append('=')
          .append(ConfigReader.urlEncode(param.getValue()));
    }
    return query.toString();
  }

  /**
   * The attributes of the API table or view that the name (a schema file name, with or without ".rsd") stands for,
   * from the schema of the context's connection; none when the schema has no such table.
   */
  public static ConnectionProperties parse(ServiceContext context, String name, boolean withColumns) throws ProviderException {
    ConnectionProperties properties = new ConnectionProperties();
    Object connection = context.findObject("connection");
    // Without a connection on the context, or with a null name, the properties come back empty
    // rather than as an error.
    if (connection instanceof ProviderConnection && name != null) {
      // The suffix is removed without regard to case: "Orders.RSD" looks up "Orders".
      TableDefinition table = schemaOf((ProviderConnection) connection).getTable(name.replaceAll("(?i)\\.rsd$", ""));
      if (table != null) {
        for (java.util.Map.Entry<String, String> attribute : table.getAttributes().entrySet()) {
          properties.set(attribute.getKey(), attribute.getValue());
        }
      }
    }
    return properties;
  }

  /** The schema of the connection, the one it keeps while open. */
  static SchemaManager schemaOf(ProviderConnection connection) {
    return connection.getSchemaProvider();
  }

  /** The columns of the table or view of that name in the connection's schema. */
  public static java.util.List<ColumnMeta> getColumns(ProviderConnection connection, String tableName) throws ProviderException {
    TableDefinition table = schemaOf(connection).getTable(tableName);
    // a stored procedure's inputs and outputs are its columns
    if (table == null) table = schemaOf(connection).getProcedure(tableName);
    if (table == null) {
      throw new ProviderException("rsb:table", "The table '" + tableName + "' does not exist.");
    }
    return table.getColumns();
  }

  /** The column of that name (compared without case); an unknown name gives a ProviderException. */
  public static ColumnMeta findColumn(String name, java.util.List<ColumnMeta> columns) throws ProviderException {
    for (ColumnMeta column : columns) {
      if (column.getName().equalsIgnoreCase(name)) return column;
    }
    throw new ProviderException("rsb:column", "The column '" + name + "' does not exist.");
  }

  /** A placeholder of a path ("{sellerId}"), its name as group 1. */
  private static final java.util.regex.Pattern PLACEHOLDER = java.util.regex.Pattern.compile("\\{([^}]*)\\}");

  /**
   * Fills the placeholders ("{sellerId}") of the path alternatives with the parameters of those names (compared
   * without case) and takes those parameters out of the list. The alternative used is the one with the most
   * placeholders that all have a value (the first such on a tie); when none fits, the first, its placeholders without a
   * value left as they are (AbstractApiCall.buildUrl names the missing one).
   */
  public static String resolvePath(java.util.ArrayList list, String[] alternatives, boolean encode) {
    String best = alternatives.length > 0 ? alternatives[0] : "";
    // Starting at -1 lets a complete alternative with no placeholders win. For {"/a/{id}", "/a"},
    // "/a" is chosen without id, and "/a/{id}" with it (1 > 0).
    int bestCount = -1;
    for (String alternative : alternatives) {
      java.util.regex.Matcher placeholder = PLACEHOLDER.matcher(alternative);
      int count = 0;
      boolean complete = true;
      while (placeholder.find()) {
        count++;
        // An empty value counts as missing, and a placeholder written twice counts twice.
        complete &= valueOf(findParameter(list, placeholder.group(1))) != null;
      }
      // Strictly greater, so on a tie the earlier alternative stays.
      if (complete && count > bestCount) {
        best = alternative;
        bestCount = count;
      }
    }
    StringBuffer path = new StringBuffer();
    java.util.regex.Matcher placeholder = PLACEHOLDER.matcher(best);
    while (placeholder.find()) {
      QueryParameter param = findParameter(list, placeholder.group(1));
      String value = valueOf(param);
      // The parameter is removed at its first placeholder, so a second placeholder of the same
      // name finds none and is left as written. Parameters that were not used stay in the list for
      // the query.
      if (value != null) list.remove(param);
      // quoteReplacement keeps '$' and '\' in values literal; appendReplacement would otherwise
      // read them as group references. With encode false, the raw value goes into the path.
      placeholder.appendReplacement(path, java.util.regex.Matcher.quoteReplacement(value == null ? placeholder.group() : encode ? ConfigReader.urlEncode(value) : value));
    }
    placeholder.appendTail(path);
    return path.toString();
  }

  /** The path when every placeholder of it is filled; else the error that names the first one without a value. */
  public static String requireFilled(String path) throws ProviderException {
    java.util.regex.Matcher placeholder = PLACEHOLDER.matcher(path);
    // Only the first unfilled placeholder is named, in one error for the whole path.
    if (placeholder.find()) throw Errors.missingParam(placeholder.group(1));
    return path;
  }

  /** The path with the placeholders that have a parameter filled from it (the parameters stay in the list); no query. */
  public static String bindPath(java.util.ArrayList list, String path) {
    StringBuffer bound = new StringBuffer();
    java.util.regex.Matcher placeholder = PLACEHOLDER.matcher(path);
    while (placeholder.find()) {
      QueryParameter param = findParameter(list, placeholder.group(1));
      // Unlike resolvePath, an empty value is filled in as it is and the value is always encoded.
      placeholder.appendReplacement(bound, java.util.regex.Matcher.quoteReplacement(param == null ? placeholder.group() : ConfigReader.urlEncode(param.getValue())));
    }
    placeholder.appendTail(bound);
    return bound.toString();
  }

  /** The parameters as a URL query ("?a=1&b=2"), or "" when there are none (as toQueryString). */
  public static String buildQuery(java.util.ArrayList list) {
    return toQueryString(list);
  }

  /** Whether the comma list of operator symbols ("=,>=") holds the operator's symbol. */
  public static boolean hasOperator(String operators, Operator operator) {
    // The operator's symbol is compared with whole entries of the split list, so ">" does not
    // match within ">=".
    return ConfigReader.contains(ConfigReader.split(operators, ","), operator.getSymbol(), true);
  }

  /** The JSON value type for a java.sql.Types code: numbers and booleans as such, everything else as the fallback. */
  public static int toJsonType(int sqlType, int fallback) {
    switch (sqlType) {
      // Dates, text, binary and every other code take the fallback.
      case java.sql.Types.TINYINT: case java.sql.Types.SMALLINT: case java.sql.Types.INTEGER: case java.sql.Types.BIGINT:
      case java.sql.Types.DECIMAL: case java.sql.Types.NUMERIC: case java.sql.Types.DOUBLE: case java.sql.Types.FLOAT:
      case java.sql.Types.REAL:
        return JsonValueType.NUMBER;
      case java.sql.Types.BOOLEAN: case java.sql.Types.BIT:
        return JsonValueType.BOOLEAN;
      default:
        return fallback;
    }
  }

  /** The parameter's value, or null when there is none or it is empty. */
  private static String valueOf(QueryParameter param) {
    // Because an empty value counts as none, an empty parameter never fills a placeholder.
    return param == null || ConfigReader.isNullOrEmpty(param.getValue()) ? null : param.getValue();
  }

  private static QueryParameter findParameter(java.util.ArrayList list, String name) {
    for (Object each : list) {
      // Names are compared without case, and the first match wins when a name repeats in the list.
      if (((QueryParameter) each).getName().equalsIgnoreCase(name)) return (QueryParameter) each;
    }
    return null;
  }
  /** The columns of the statement's schema table of that name (the catalog and schema are the connection's). */
  public static ColumnCollection getColumns(StatementContext context, String catalog, String schema, String tableName) throws java.sql.SQLException {
    return new ColumnCollection(context.findTable(tableName).getColumns());
  }

  /** The name of the table or procedure the info describes, as getFields looks it up. */
  public static String lookupTable(TableInfo table) {
    return table.name;
  }

  /** The inputs and columns of the procedure (or else table) of that name in the connection's schema. */
  public static ParamMetaList getFields(ProviderConnection connection, String name) throws ProviderException {
    // Procedures are searched first here, the reverse of getColumns, so a procedure hides a table
    // of the same name.
    TableDefinition table = schemaOf(connection).getProcedure(name);
    if (table == null) table = schemaOf(connection).getTable(name);
    if (table == null) {
      throw new ProviderException("rsb:table", "The table '" + name + "' does not exist.");
    }
    ParamMetaList fields = new ParamMetaList();
    fields.addAll(table.getColumns());
    return fields;
  }

  /** The SQL text parsed on its own (QueryRequest.parse), a parse error as a ProviderException. */
  public static QueryRequest parseQuery(String sql) throws ProviderException {
    try {
      return QueryRequest.parse(sql);
    } catch (java.sql.SQLException e) {
      // A parse failure reaches callers as a statement-category ProviderException, not as an
      // SQLException.
      throw Errors.create(e, ErrorCategory.STMT);
    }
  }

  /** Whether an API call that polls for its outcome (InsertOperation's inbound plans) waits before each check: the driver's calls always do. */
  public static boolean shouldRetry(ExecutionContext config) {
    return true;
  }

  /** The parameters (inputs and outputs) of the options' stored procedure when the procedure text names it ("name=RequestReport"). */
  public static ParamMetaList getParameters(ConnectionProperties options, Hashtable procedure) {
    ParamMetaList parameters = new ParamMetaList();
    TableDefinition definition = options == null ? null : options.getProcedure();
    // Names are compared without case. Options without a procedure, or a different name, give an
    // empty list rather than an error.
    if (definition != null && definition.getName().equalsIgnoreCase(String.valueOf(procedure.get("name")))) {
      parameters.addAll(definition.getColumns());
    }
    return parameters;
  }
}
