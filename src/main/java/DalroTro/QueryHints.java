package DalroTro;

// Reads the directives of a statement (BaseCursorStatement.hints, set by addDirective).
public final class QueryHints {
  /** The directive bit of a statement that asks for the schema of its result only. */
  public static final int SCHEMA_ONLY = 1;

  private QueryHints() {
  }

  public static boolean isSchemaOnly(int hints) {
    // Other bits are ignored: hints 3 is schema-only, hints 2 is not.
    return (hints & SCHEMA_ONLY) != 0;
  }
}
