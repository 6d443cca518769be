package DalroTro;

// Names of the engine's own settings, read from the connection's settings (not documented properties,
// so each has its default unless set with the novalidation: prefix).
public final class ConfigKey {
  /** Write a '*' of the select list out as the table's columns before the query runs (default false). */
  public static final String ExpandAsteriskColumn = "ExpandAsteriskColumn";
  /** Let a SELECT without FROM run (default false). */
  public static final String SupportNoTableQuery = "SupportNoTableQuery";
  /** Work out a WHERE that names no column ahead of the query (default true). */
  public static final String AllowEvaluateCriteria = "AllowEvaluateCriteria";

  private ConfigKey() {
  }
}
