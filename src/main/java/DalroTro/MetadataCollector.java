package DalroTro;

import java.util.ArrayList;
import java.util.List;

// Loads the schema definitions (with their columns) of the tables a statement reads or changes, before
// it runs; a table the schema does not know is an error here rather than halfway through the run.
public class MetadataCollector {
  private final ProviderConnection connection;

  public MetadataCollector(ProviderConnection connection) {
    this.connection = connection;
  }

  public TableDefinition[] collect(QueryRequest query) throws Exception {
    // Tables the select reads come first; the statement's own table is added after them, so a
    // table named in both places is looked up twice.
    List<TableReference> tables = StatementUtils.collectTables(query.getSelect());
    if (query.getTable() != null) tables.add(query.getTable());
    List<TableDefinition> definitions = new ArrayList<TableDefinition>();
    for (TableReference table : tables) {
      TableDefinition definition = TableRegistry.definitionOf(table);
      // The registry's definition wins. The schema provider is asked only when the registry has
      // none and there is a connection.
      if (definition == null && connection != null) definition = connection.getSchemaProvider().getTable(table.getName());
      // The first unknown table stops the whole collection, and no definitions are returned.
      if (definition == null) throw new ProviderException(ErrorCategory.STMT.code(), "The table or view '" + table.getName() + "' does not exist.");
      definitions.add(definition);
    }
    return definitions.toArray(new TableDefinition[0]);
  }
}
