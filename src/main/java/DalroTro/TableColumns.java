package DalroTro;

// The columns of one table, view or procedure, looked up by name; TableDefinition is the class that has them.
public interface TableColumns {
  ColumnMeta[] getAll();

  /**
   * Unlike getAll, an unknown name is an error; TableDefinition throws a ProviderException for it.
   */
  ColumnMeta get(String name) throws ProviderException;
}
