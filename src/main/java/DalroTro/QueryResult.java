package DalroTro;

// The result of a query: the items an operation returns, opened for reading (QueryReader).
public interface QueryResult {
}
