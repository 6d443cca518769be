package DalroTro;

// Told of each row that a JsonRowMapper maps from a response, with the row's values in the context's output item.
public interface RowListener {
  /**
   * Called once per mapped row; it may throw a ProviderException.
   */
  void onRow(ServiceContext rowctx) throws ProviderException;
}
