package DalroTro;

// Where the request-body code reads the schema of an internal table (the rows of an aggregate column) from: the connection's schema.
public class ResourceContext {
  private final SchemaManager schema;

  /**
   * Holds the schema it is given; getSchema returns that same instance.
   */
  public ResourceContext(SchemaManager schema) {
    this.schema = schema;
  }

  public SchemaManager getSchema() {
    return schema;
  }
}
