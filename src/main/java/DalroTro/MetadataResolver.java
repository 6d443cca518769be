package DalroTro;

import java.util.Hashtable;

// Checks a statement's select list against the column metadata read for it (ColumnMetaReader), keyed by
// column name: a plain column that the metadata lacks is an error. With no metadata read there is
// nothing to check against.
public class MetadataResolver {
  private final ProviderConnection connection;
  private final Hashtable<String, ColumnMetaSet> columnMetas;

  public MetadataResolver(ProviderConnection connection, Hashtable<String, ColumnMetaSet> columnMetas) {
    this.connection = connection;
    this.columnMetas = columnMetas;
  }

  public void resolve(QueryRequest query) throws ProviderException {
    // With no metadata or no select list there is nothing to check, and the statement passes
    // unchecked.
    if (columnMetas.isEmpty() || query.getSelect() == null) return;
    for (NamedExpression item : query.getSelect().getColumns()) {
      // Only plain column references are checked; other items pass. Hashtable keys match exactly,
      // so a name differing only in case is not found.
      if (item instanceof ColumnReference && !columnMetas.containsKey(item.getName())) {
        throw new ProviderException(ErrorCategory.STMT.code(), "The column '" + item + "' was not found.");
      }
    }
  }
}
