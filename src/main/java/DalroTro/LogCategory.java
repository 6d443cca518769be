package DalroTro;

// The categories of the provider's log lines (the Logger takes any object as its category).
public enum LogCategory {
  /**
   * The constant names are what the log writes, so renaming a constant changes the log.
   */
  TESTING,
  CREDENTIALS,
  QUERY,
  SCHEMA,
  /** Lines about a statement as a whole (an INSERT that polls for its outcome). */
  GENERAL;

  /** The category's name as the log shows it; the names are not translated, whatever the locale. */
  public String localize(java.util.Locale locale) {
    return name();
  }
}
