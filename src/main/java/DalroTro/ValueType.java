package DalroTro;

// The kind of a DataValue or expression result (the engine's value type).
public enum ValueType {
  NULL, STRING, NUMBER, BOOLEAN, DATETIME, BINARY, UNKNOWN;

  /** The type of SQL NULL. */
  public static ValueType nullValue() {
    // Always the constant NULL, never a Java null.
    return NULL;
  }
}
