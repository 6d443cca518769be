package DalroTro;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

// The schema of one connection: the tables, views and stored procedures of the Schema property's list in
// ApiTableDefinitions, with columns from the schema files (Name.rsd) in the Location folder or else the jar, and the
// tables and views of the other schema files in Location, all listed as Tables and Views narrow them; RestrictionFilter
// called it SchemaCatalog.
public class SchemaManager {
  /** The jar folder of the schema files: a subfolder per schema, then the files both share. */
  static final String RESOURCE_FOLDER = "/DalroTro/schema/";
  /** The stored procedures that MarketplaceReportRequest and ApiRequestProcessor dispatch. */
  static final String[] PROCEDURES = { "CancelFeed", "CancelFulfillmentOrder", "CancelReportRequests",
      "CancelShipment", "CheckVendorTransactionStatus", "CreateFulfillmentReturn", "CreateReportSchema",
      "CreateSchema", "GetAdditionalInputsSchema", "GetFeedProcessingReport", "GetInboundShipmentLabel",
      "GetOAuthAccessToken", "GetOAuthAuthorizationURL", "GetReport", "ListUnavailableFBMShipmentServices",
      "RefreshOAuthAccessToken", "RequestReport", "SubmitFeed", "SubmitFulfillmentOrderStatus" };

  private final ConnectionSettings settings;
  private final String schemaName;
  /**
   * Keyed by lower-case name; procedures use a "procedure:" prefix so a table and a procedure of
   * one name never share an entry. Local views are never stored here, so their edits show on the
   * next lookup.
   */
  private final Hashtable<String, TableDefinition> loaded = new Hashtable<String, TableDefinition>();

  public SchemaManager(ConnectionSettings settings) {
    this.settings = settings;
    // Any other Schema value, or none, gives SellerCentral; the comparison ignores case.
    this.schemaName = ConfigReader.equalsIgnoreCase(settings.get("Schema"), "VendorCentral") ? "VendorCentral" : "SellerCentral";
  }

  /** SellerCentral or VendorCentral. */
  public String getSchemaName() {
    return schemaName;
  }

  /** The tables and views that the connection lists: not internal; built-in, report, Location and local ones narrowed by Tables and Views. */
  public List<TableDefinition> getTables() {
    List<TableDefinition> tables = new ArrayList<TableDefinition>();
    for (String[] entry : ApiTableDefinitions.getDefinitions(schemaName)) {
      TableDefinition table = definitionOf(entry);
      // Internal entries are left out of the listing but getTable still finds them by name.
      if (!table.isInternal()) tables.add(table);
    }
    tables.addAll(ReportView.views(settings, schemaName));
    for (File file : locationFiles().values()) {
      try {
        // locationTable gives null for a file named after a procedure, report type or built-in
        // table, so none is listed twice.
        TableDefinition table = locationTable(file);
        if (table != null) tables.add(table);
      } catch (ProviderException e) {
        // a schema file that cannot be read is not listed; naming it gives the error
      }
    }
    for (String view : localViewsOrEmpty().keySet()) {
      // Listed without columns; a local view's columns are worked out only when getTable looks it
      // up.
      tables.add(new TableDefinition(null, schemaName, view, "view", null, null, false, Arrays.asList(LOCAL_VIEW, "true")));
    }
    List<String> onlyTables = names(settings.get("Tables"));
    List<String> onlyViews = names(settings.get("Views"));
    // An empty Tables keeps everything; a set Tables narrows views too, while Views narrows only
    // views. E.g. Tables=Orders keeps only Orders, view or not.
    tables.removeIf(table -> (!onlyTables.isEmpty() && !onlyTables.contains(table.getName().toLowerCase()))
        || (table.isView() && !onlyViews.isEmpty() && !onlyViews.contains(table.getName().toLowerCase())));
    return tables;
  }

  /**
   * The table, view or internal entry of that name (compared without case) with its columns, or null
   * when the schema has none of that name.
   */
  public TableDefinition getTable(String name) throws ProviderException {
    // A null name gives null, not an error.
    if (name == null) {
      return null;
    }
    TableDefinition table = loaded.get(name.toLowerCase());
    if (table != null) {
      return table;
    }
    for (String[] entry : ApiTableDefinitions.getDefinitions(schemaName)) {
      // entry[2] is the name and entry[0] the kind; the attributes are the entry from index 1 on.
      if (entry[2].equalsIgnoreCase(name)) {
        TableDefinition definition = definitionOf(entry);
        // A built-in name is checked first, so it wins over a report view or a Location file of
        // the same name.
        table = load(definition.getName(), definition.getKind(), Arrays.asList(entry).subList(1, entry.length));
        loaded.put(name.toLowerCase(), table);
        return table;
      }
    }
    table = ReportView.view(settings, schemaName, name);
    // A Location file is looked for only when no report view has the name; the lower-cased file
    // name matches locationFiles' keys.
    File file = table == null ? locationFiles().get((name + SchemaReader.EXTENSION).toLowerCase()) : null;
    if (file != null) table = locationTable(file);
    if (table != null) {
      loaded.put(name.toLowerCase(), table);
      return table;
    }
    // Local views come last, so they never shadow another entry, and the result is not cached.
    return localView(name);
  }

  /** The schema files of the Location folder by their lower-case names, in name order. */
  private Map<String, File> locationFiles() {
    // Sorted by lower-case name, so the listing order does not depend on the file system.
    Map<String, File> files = new java.util.TreeMap<String, File>();
    String location = settings.get("Location");
    // A null or empty Location, or a folder that cannot be listed (listFiles gives null), gives no
    // files; names are lower-cased before the suffix test.
    File[] found = ConfigReader.isNullOrEmpty(location) ? null : new File(location).listFiles((dir, file) -> file.toLowerCase().endsWith(SchemaReader.EXTENSION));
    // Files whose names differ only in case share one key, and only one of them is kept.
    for (File file : found == null ? new File[0] : found) files.put(file.getName().toLowerCase(), file);
    return files;
  }

  /**
   * The table or view of a schema file in Location whose name (compared without case) is not a built-in one, or
   * null: a report view when the file names its report type (other:reportType, as CreateReportSchema writes it).
   */
  private TableDefinition locationTable(File file) throws ProviderException {
    // The file name less the extension is the table name.
    String fileName = file.getName().substring(0, file.getName().length() - SchemaReader.EXTENSION.length());
    // Names served elsewhere are skipped here: for a procedure or built-in table, load reads the
    // same Location file.
    if (getProcedure(fileName) != null || ReportView.type(fileName) != null) return null;
    for (String[] entry : ApiTableDefinitions.getDefinitions(schemaName)) if (entry[2].equalsIgnoreCase(fileName)) return null;
    TableDefinition table;
    try (InputStream in = new FileInputStream(file)) {
      table = SchemaReader.read(in, fileName, schemaName, null, null);
    } catch (IOException e) {
      throw new ProviderException("rsb:schema", "The schema file of '" + fileName + "' cannot be read: " + e.getMessage(), e);
    }
    // A procedure file in Location is not a table or view.
    if ("procedure".equalsIgnoreCase(table.getKind())) return null;
    String reportType = table.getAttribute("other:reportType");
    // With other:reportType the file becomes a report view, built from the file again by
    // ReportView.
    return reportType == null ? table : ReportView.fromFile(file, fileName, schemaName, reportType);
  }

  /** The stored procedures, each with its parameters. */
  public List<TableDefinition> getProcedures() throws ProviderException {
    List<TableDefinition> procedures = new ArrayList<TableDefinition>();
    for (String name : PROCEDURES) {
      // load throws when a schema file is missing, so one missing procedure fails the whole list.
      procedures.add(getProcedure(name));
    }
    return procedures;
  }

  /** The stored procedure of that name (compared without case) with its parameters, or null. */
  public TableDefinition getProcedure(String name) throws ProviderException {
    for (String procedure : PROCEDURES) {
      if (procedure.equalsIgnoreCase(name)) {
        // Keyed by the spelling from PROCEDURES, so every case of the name hits one entry.
        TableDefinition definition = loaded.get("procedure:" + procedure.toLowerCase());
        if (definition == null) {
          definition = load(procedure, "PROCEDURE", null);
          loaded.put("procedure:" + procedure.toLowerCase(), definition);
        }
        return definition;
      }
    }
    return null;
  }

  /** The table's definition with its columns; a table outside the schema gives a ProviderException. */
  public static TableDefinition getSchema(ConnectionSettings settings, String tableName, boolean withColumns) throws ProviderException {
    // A new manager each call, so nothing read is kept between calls.
    return new SchemaManager(settings).getSchema(tableName);
  }

  /** The entry of the name, or an error that it does not exist. */
  public TableDefinition getSchema(String tableName) throws ProviderException {
    TableDefinition table = getTable(tableName);
    if (table == null) {
      throw new ProviderException("rsb:table", "The table '" + tableName + "' does not exist.");
    }
    return table;
  }

  private TableDefinition definitionOf(String[] entry) {
    List<String> attributes = Arrays.asList(entry).subList(1, entry.length);
    return new TableDefinition(null, schemaName, entry[2], entry[0], null, null, SchemaReader.isInternal(attributes), attributes);
  }

  /** Reads Name.rsd from the Location folder, else from the jar's folder of this schema, else the shared one. */
  TableDefinition load(String name, String kind, List<String> attributes) throws ProviderException {
    String location = settings.get("Location");
    File file = ConfigReader.isNullOrEmpty(location) ? null : new File(location, name + SchemaReader.EXTENSION);
    try {
      // A Location file overrides the jar copy of the same name.
      if (file != null && file.isFile()) {
        try (InputStream in = new FileInputStream(file)) {
          return SchemaReader.read(in, name, schemaName, kind, attributes);
        }
      }
      // The schema's own subfolder is tried before the shared folder, so a per-schema file
      // overrides a shared one.
      InputStream in = SchemaManager.class.getResourceAsStream(RESOURCE_FOLDER + schemaName + "/" + name + SchemaReader.EXTENSION);
      if (in == null) {
        in = SchemaManager.class.getResourceAsStream(RESOURCE_FOLDER + name + SchemaReader.EXTENSION);
      }
      if (in == null) {
        throw new ProviderException("rsb:schema", "No schema file was found for '" + name + "'.");
      }
      try (InputStream stream = in) {
        return SchemaReader.read(stream, name, schemaName, kind, attributes);
      }
    } catch (IOException e) {
      // Only IOExceptions become this error; the ProviderException of a missing file above passes
      // through.
      throw new ProviderException("rsb:schema", "The schema file of '" + name + "' cannot be read: " + e.getMessage(), e);
    }
  }

  private static List<String> names(String list) {
    List<String> names = new ArrayList<String>();
    if (!ConfigReader.isNullOrEmpty(list)) {
      // Items are trimmed and lower-cased and blanks dropped, e.g. " Orders, ,Items" gives
      // [orders, items].
      for (String name : list.split(",")) {
        if (!name.trim().isEmpty()) {
          names.add(name.trim().toLowerCase());
        }
      }
    }
    return names;
  }

  // ---- local views: CREATE, ALTER and DROP LOCAL VIEW (LocalViewCommand), kept in the UserDefinedViews file ----

  /** The attribute that marks a local view's definition; VIEW_QUERY holds its SELECT. */
  static final String LOCAL_VIEW = "other:localview";
  static final String VIEW_QUERY = "other:query";
  /** Where a connection without UserDefinedViews keeps its local views while it is open. */
  private static final String MEMORY_VIEWS = "_localviews";
  /** The local views whose columns are being worked out: one met again refers to itself. */
  private final java.util.Set<String> resolving = new java.util.HashSet<String>();

  /** Whether the definition is a local view's. */
  static boolean isLocalView(TableDefinition definition) {
    // Only the exact text "true" counts; the definitions built here pass LOCAL_VIEW followed by
    // "true".
    return definition != null && "true".equals(definition.getAttribute(LOCAL_VIEW));
  }

  /** The rows of a local view: its SELECT run on the connection. */
  static ResultCursor openLocalView(ProviderConnection connection, TableDefinition view) throws java.sql.SQLException {
    try {
      // The view's SELECT is parsed and run on every open; none of its rows are kept.
      return new StatementFactory().create(connection, 2, view.getAttribute(VIEW_QUERY)).executeWith(null);
    } catch (java.sql.SQLException e) {
      throw e;
    } catch (Exception e) {
      // Other failures are wrapped so the error names the view.
      throw new java.sql.SQLException("The local view '" + view.getName() + "' cannot be read: " + ConfigReader.getErrorMessage(e), e);
    }
  }

  /** Forgets the tables read so far, so that their schema files are read again. */
  public void reset() {
    // Local views are never in loaded, so this does not touch them.
    loaded.clear();
  }

  /** Forgets the table read so far (compared without case), so that its schema file is read again. */
  public void refresh(String table) {
    if (table != null) loaded.remove(table.toLowerCase());
  }

  /**
   * Checks a CREATE, ALTER or DROP LOCAL VIEW against the schema: a new view's name must be free, an
   * altered or dropped one must be a local view, and the SELECT must give its columns without
   * referring to the view itself. Returns the statement to run (execute).
   */
  public QueryRequest compile(QueryRequest statement) throws Exception {
    String name = statement.getObjectName();
    // Only local views count here; a built-in or file table of the name does not.
    boolean exists = localViewName(localViews(), name) != null;
    // getTable also covers local views, so a new view may not take the name of any table, view,
    // local view or report type.
    if (statement.getKind() == StatementKind.CREATEVIEW && (getTable(name) != null || ReportView.type(name) != null)) {
      throw new ProviderException("rsb:view", "The table or view '" + name + "' exists already.");
    }
    // ALTER and DROP act only on local views, so a built-in table of that name is refused.
    if (statement.getKind() != StatementKind.CREATEVIEW && !exists) {
      throw new ProviderException("rsb:view", "The local view '" + name + "' does not exist.");
    }
    if (statement.getKind() != StatementKind.DROPVIEW) {
      // The new SELECT is checked before anything is written; DROP has no query to check.
      viewColumns(name, statement.getViewQuery());
    }
    return statement;
  }

  /** Writes the checked statement's change to the UserDefinedViews file (or the connection's memory); no rows change. */
  public ResultCursor execute(QueryRequest plan, StatementContext context, ConnectionSettings options) throws ProviderException {
    Map<String, String> views = localViews();
    String existing = localViewName(views, plan.getObjectName());
    // The old entry is removed under its stored spelling, so ALTER in another case leaves no
    // second entry; the new one keeps the statement's spelling and moves to the end of the order.
    if (existing != null) views.remove(existing);
    if (plan.getKind() != StatementKind.DROPVIEW) views.put(plan.getObjectName(), plan.getViewQuery());
    String file = settings.get("UserDefinedViews");
    if (ConfigReader.isNullOrEmpty(file)) {
      // Without a file the views are kept only in the connection's settings.
      settings.set(MEMORY_VIEWS, views);
    } else {
      com.fasterxml.jackson.databind.node.ObjectNode root = JSON.createObjectNode();
      // The whole file is rewritten from views each time, always in the {"query": ...} form, even
      // for views read as plain text.
      for (Map.Entry<String, String> view : views.entrySet()) root.putObject(view.getKey()).put("query", view.getValue());
      try {
        JSON.writerWithDefaultPrettyPrinter().writeValue(new File(file), root);
      } catch (IOException e) {
        throw new ProviderException("rsb:view", "The UserDefinedViews file " + file + " cannot be written: " + e.getMessage(), e);
      }
    }
    // Update count 0 and no columns: defining a view changes no rows.
    return new ResultBuilder(context.getConnection(), null).setUpdateCount(0).build();
  }

  /**
   * One mapper for all instances; Jackson's ObjectMapper can be shared across threads once
   * configured.
   */
  private static final com.fasterxml.jackson.databind.ObjectMapper JSON = new com.fasterxml.jackson.databind.ObjectMapper();

  /**
   * The local views by name, in order: from the UserDefinedViews file, a JSON object whose members
   * are the views, each {"query": "SELECT ..."}; a missing file holds none. Without the setting, those
   * the connection made.
   */
  @SuppressWarnings("unchecked")
  private Map<String, String> localViews() throws ProviderException {
    // Insertion order keeps the file's member order, which is the order views are listed in.
    Map<String, String> views = new java.util.LinkedHashMap<String, String>();
    String file = settings.get("UserDefinedViews");
    if (ConfigReader.isNullOrEmpty(file)) {
      Object memory = settings.getObject(MEMORY_VIEWS);
      // Copied into a new map, so changes made before execute stores it back leave the stored map
      // alone.
      if (memory instanceof Map) views.putAll((Map<String, String>) memory);
      return views;
    }
    // A missing file holds no views; the first write creates it.
    if (!new File(file).isFile()) return views;
    try {
      // A top-level value that is not an object has no fields, so it gives no views.
      com.fasterxml.jackson.databind.JsonNode root = JSON.readTree(new File(file));
      for (java.util.Iterator<Map.Entry<String, com.fasterxml.jackson.databind.JsonNode>> it = root.fields(); it.hasNext();) {
        Map.Entry<String, com.fasterxml.jackson.databind.JsonNode> view = it.next();
        // A member may be the query text itself or an object with a "query" member, e.g. {"V1":
        // "SELECT ...", "V2": {"query": "SELECT ..."}}; anything else fails the whole file.
        com.fasterxml.jackson.databind.JsonNode query = view.getValue().isTextual() ? view.getValue() : view.getValue().get("query");
        if (query == null || !query.isTextual()) {
          throw new ProviderException("rsb:view", "The view '" + view.getKey() + "' of " + file + " has no query.");
        }
        views.put(view.getKey(), query.asText());
      }
    } catch (IOException e) {
      throw new ProviderException("rsb:view", "The UserDefinedViews file " + file + " cannot be read: " + e.getMessage(), e);
    }
    return views;
  }

  /** As localViews; a file that cannot be read lists no views (getTables has no error to give). */
  private Map<String, String> localViewsOrEmpty() {
    try {
      return localViews();
    } catch (ProviderException e) {
      return new java.util.LinkedHashMap<String, String>();
    }
  }

  /** The local view's name as stored in views, or null. */
  private static String localViewName(Map<String, String> views, String name) {
    for (String view : views.keySet()) {
      // The first match without case; execute keeps at most one spelling per name.
      if (view.equalsIgnoreCase(name)) return view;
    }
    return null;
  }

  /** The local view of that name with its columns, or null. */
  private TableDefinition localView(String name) throws ProviderException {
    Map<String, String> views = localViews();
    String view = localViewName(views, name);
    if (view == null) return null;
    String query = views.get(view);
    // Columns are worked out again on each lookup, since local views are not cached.
    List<ColumnMeta> columns = viewColumns(view, query);
    return new TableDefinition(null, schemaName, view, "view", null, columns, false, Arrays.asList(LOCAL_VIEW, "true", VIEW_QUERY, query));
  }

  /** The columns the view's SELECT gives, worked out without reading any table. */
  private List<ColumnMeta> viewColumns(String view, String query) throws ProviderException {
    // Keys are lower-cased, so A and a count as the same view.
    if (!resolving.add(view.toLowerCase())) {
      throw new ProviderException("rsb:view", "The local view '" + view + "' refers to itself.");
    }
    try {
      QueryRequest request = SqlParser.parse(query, new StatementContext(null, this));
      // Only a SELECT can define a view.
      if (request.getKind() != StatementKind.SELECT) {
        throw new ProviderException("rsb:view", "The query of the local view '" + view + "' is not a SELECT.");
      }
      List<ColumnMeta> columns = new ArrayList<ColumnMeta>();
      // Run over emptyRows with no parameter values, so the columns come out without reading any
      // table.
      for (ColumnMeta column : new SelectEvaluator(request.getSelect(), new ParameterList(), false).run(ResultNode::emptyRows).getColumns()) {
        // Each column is copied with the view as its table, keeping name, type, size and scale; no
        // other property of the source column is carried.
        ColumnMeta copy = new ColumnMeta(column.getName(), column.getDataType(), column.getColumnSize());
        copy.setScale(column.getScale());
        copy.setTableName(view);
        columns.add(copy);
      }
      return columns;
    } catch (java.sql.SQLException e) {
      // SQL errors from parsing or running become rsb:view errors naming the view.
      throw new ProviderException("rsb:view", "The local view '" + view + "' is not valid: " + e.getMessage(), e);
    } finally {
      // Cleared in finally, so a failed check leaves no mark that would make a later lookup report
      // self-reference.
      resolving.remove(view.toLowerCase());
    }
  }
}
