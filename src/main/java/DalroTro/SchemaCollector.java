package DalroTro;

// Gathers the result columns of a schema-only query, one per select item (ColumnResolver adds them), and
// the first error met.
public class SchemaCollector {
  private final boolean flexible;
  private final SchemaSpec schema = new SchemaSpec();
  /**
   * Both stay null until their setters run.
   */
  private StatementContext schemaContext;
  private SchemaManager provider;
  private Exception error;

  /** flexible: a column whose type cannot be worked out is taken as text instead of being an error. */
  public SchemaCollector(boolean flexible) {
    this.flexible = flexible;
  }

  public void setSchemaContext(StatementContext schemaContext) {
    this.schemaContext = schemaContext;
  }

  public void setProvider(SchemaManager provider) {
    this.provider = provider;
  }

  public boolean isFlexible() {
    return flexible;
  }

  public void add(ColumnMeta column) {
    // No check for duplicate names happens here.
    schema.add(column);
  }

  public void setError(Exception error) {
    // Only the first error is kept; later ones are dropped, so getError reports the earliest met.
    if (this.error == null) this.error = error;
  }

  public Exception getError() {
    return error;
  }

  public SchemaSpec getSchema() {
    return schema;
  }
}
