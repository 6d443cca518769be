package DalroTro;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

// Keeps the schema definition of each TableReference made from one, for as long as the reference
// lives.
public class TableRegistry {
  private static final Map<TableReference, TableDefinition> definitions =
      Collections.synchronizedMap(new WeakHashMap<TableReference, TableDefinition>());

  public static void register(TableReference table, TableDefinition definition) {
    definitions.put(table, definition);
  }

  /** The definition the reference was made from, or null. */
  public static TableDefinition definitionOf(TableReference table) {
    return definitions.get(table);
  }
}
