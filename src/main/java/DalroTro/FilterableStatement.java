package DalroTro;

// A parsed statement whose rows a WHERE narrows, which takes the request's criteria as its filter (IgnoreQueryErrorOperation); the statements the parser reads as ignored have none.
public interface FilterableStatement {
  /**
   * Takes the request's criteria; it may refuse them with ProviderException.
   */
  void setFilter(AbstractHandler criteria) throws ProviderException;
}
