package DalroTro;

// An operation that describes the columns of a table (ColumnSchemaHandler): one row of column metadata per column.
public interface MetadataProvider {
  /** The service name its requests go under. */
  String SERVICE = "metadata";

  String getDescription();

  /**
   * Runs with the caller's context; failures come as ProviderException.
   */
  void process(ServiceContext executionContext) throws ProviderException;
}
