package DalroTro;

// The kind of a parsed statement.
public enum StatementKind {
  /**
   * StatementFactory picks the class that runs a statement from these kinds.
   */
  SELECT, INSERT, UPDATE, DELETE, UPSERT, EXECUTE, CREATETABLE, CREATEVIEW, ALTERVIEW, DROPVIEW,
  /** SELECT ... INTO: the parser reads no such statement yet. */
  SELECTINTO,
  /** An XML updategram (UpdategramsCommand). */
  UPDATEGRAM,
  /** A statement the driver ignores: BEGIN, COMMIT, ROLLBACK, SET (IgnoreQueryErrorOperation). */
  IGNORED
}
