package DalroTro;

// The attributes of an API table or operation ("other:rdt", "other:rdtDataElements" ...) read by name, as a request
// handler's options.
public class ConnectionProperties extends ConnectionSettings {
  /** The stored procedure the attributes are of, or null. */
  private TableDefinition procedure;

  public ConnectionProperties() {
  }

  /** The attributes of the stored procedure, which keeps its parameters. */
  public ConnectionProperties(TableDefinition procedure) {
    this.procedure = procedure;
    // The attributes are copied once here, and later changes to the definition are not seen
    // through get.
    for (java.util.Map.Entry<String, String> attribute : procedure.getAttributes().entrySet()) set(attribute.getKey(), attribute.getValue());
  }

  public TableDefinition getProcedure() {
    return procedure;
  }

  /** Keeps the constraint types the operation was called with (its "constrainttypes" value). */
  public void setTypes(String types, String operation) {
    // A null types leaves any earlier value in place; the operation is not stored.
    if (types != null) set("constrainttypes", types);
  }

  /** The schema of the table the attributes are of (its "schema" attribute), or null. */
  public String getSchema() {
    return get("schema");
  }

  /** The catalog of the driver's tables, as its DatabaseMetaData shows it. */
  public String getCatalog() {
    // Always the driver-wide catalog, whatever the attributes hold.
    return AmazonMarketplaceDatabaseMetaData.CATALOG;
  }
}
