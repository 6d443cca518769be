package DalroTro;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

// The schema of one connection: the tables, views and stored procedures of the Schema property's list in
// ApiTableDefinitions, narrowed by Tables and Views, with columns from the schema files (Name.rsd) in the
// Location folder or else the jar; RestrictionFilter called it SchemaCatalog.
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
  private final Hashtable<String, TableDefinition> loaded = new Hashtable<String, TableDefinition>();

  public SchemaManager(ConnectionSettings settings) {
    this.settings = settings;
    this.schemaName = ConfigReader.equalsIgnoreCase(settings.get("Schema"), "VendorCentral") ? "VendorCentral" : "SellerCentral";
  }

  /** SellerCentral or VendorCentral. */
  public String getSchemaName() {
    return schemaName;
  }

  /** The tables and views that the connection lists: not internal, and narrowed by Tables and Views. */
  public List<TableDefinition> getTables() {
    List<TableDefinition> tables = new ArrayList<TableDefinition>();
    List<String> onlyTables = names(settings.get("Tables"));
    List<String> onlyViews = names(settings.get("Views"));
    for (String[] entry : ApiTableDefinitions.getDefinitions(schemaName)) {
      TableDefinition table = definitionOf(entry);
      if (table.isInternal()
          || (!onlyTables.isEmpty() && !onlyTables.contains(table.getName().toLowerCase()))
          || (table.isView() && !onlyViews.isEmpty() && !onlyViews.contains(table.getName().toLowerCase()))) {
        continue;
      }
      tables.add(table);
    }
    return tables;
  }

  /**
   * The table, view or internal entry of that name (compared without case) with its columns, or null
   * when the schema has none of that name.
   */
  public TableDefinition getTable(String name) throws ProviderException {
    if (name == null) {
      return null;
    }
    TableDefinition table = loaded.get(name.toLowerCase());
    if (table != null) {
      return table;
    }
    for (String[] entry : ApiTableDefinitions.getDefinitions(schemaName)) {
      if (entry[2].equalsIgnoreCase(name)) {
        TableDefinition definition = definitionOf(entry);
        table = load(definition.getName(), definition.getKind(), Arrays.asList(entry).subList(1, entry.length));
        loaded.put(name.toLowerCase(), table);
        return table;
      }
    }
    return null;
  }

  /** The stored procedures, each with its parameters. */
  public List<TableDefinition> getProcedures() throws ProviderException {
    List<TableDefinition> procedures = new ArrayList<TableDefinition>();
    for (String name : PROCEDURES) {
      procedures.add(getProcedure(name));
    }
    return procedures;
  }

  /** The stored procedure of that name (compared without case) with its parameters, or null. */
  public TableDefinition getProcedure(String name) throws ProviderException {
    for (String procedure : PROCEDURES) {
      if (procedure.equalsIgnoreCase(name)) {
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
    TableDefinition table = new SchemaManager(settings).getTable(tableName);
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
  private TableDefinition load(String name, String kind, List<String> attributes) throws ProviderException {
    String location = settings.get("Location");
    File file = ConfigReader.isNullOrEmpty(location) ? null : new File(location, name + SchemaReader.EXTENSION);
    try {
      if (file != null && file.isFile()) {
        try (InputStream in = new FileInputStream(file)) {
          return SchemaReader.read(in, name, schemaName, kind, attributes);
        }
      }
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
      throw new ProviderException("rsb:schema", "The schema file of '" + name + "' cannot be read: " + e.getMessage(), e);
    }
  }

  private static List<String> names(String list) {
    List<String> names = new ArrayList<String>();
    if (!ConfigReader.isNullOrEmpty(list)) {
      for (String name : list.split(",")) {
        if (!name.trim().isEmpty()) {
          names.add(name.trim().toLowerCase());
        }
      }
    }
    return names;
  }
}
