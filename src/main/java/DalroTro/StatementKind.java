package DalroTro;

// The kind of a parsed statement.
public enum StatementKind {
  SELECT, INSERT, UPDATE, DELETE, UPSERT, EXECUTE, CREATETABLE, CREATEVIEW, ALTERVIEW, DROPVIEW
}
