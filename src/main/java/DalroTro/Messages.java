package DalroTro;

// The categories of the request layer's log lines.
public enum Messages {
  REQUEST,
  RESPONSE,
  /** The cache's backup tables (BackupTableStep). */
  BACKUP;

  /** The category as the log shows it for the context; the names are not translated. */
  public String resolve(Object context) {
    // Returns the constant's name; the context never changes it.
    return name();
  }
}
