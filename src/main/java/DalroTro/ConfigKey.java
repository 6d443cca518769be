package DalroTro;

// Names of the engine's own settings, read from the connection's settings (not documented properties,
// so each has its default unless set with the novalidation: prefix).
public class ConfigKey {
  /** Write a '*' of the select list out as the table's columns before the query runs (default false). */
  public static final String ExpandAsteriskColumn = "ExpandAsteriskColumn";
  /** Let a SELECT without FROM run (default false). */
  public static final String SupportNoTableQuery = "SupportNoTableQuery";
  /** Work out a WHERE that names no column ahead of the query (default true). */
  public static final String AllowEvaluateCriteria = "AllowEvaluateCriteria";

  /** Read the schema files again after CREATE TABLE (default false). */
  public static final String ResetSchemaCacheOnDDL = "ResetSchemaCacheOnDDL";
  /** How UPSERT sends several rows: "General" always as a batch of row statements, never as one bulk request (UpsertOperation). */
  public static final String BatchOperationMode = "BatchOperationMode";

  /** Settings that BulkUpdateHelper and BaseTypeMapper read (ConnectionProperty names them too; default false). */
  public static final String AllowUpdatesWithoutKey = "AllowUpdatesWithoutKey";
  /**
   * Each constant's value equals its own name, which is the text looked up in the settings.
   */
  public static final String AllowAdvancedBatch = "AllowAdvancedBatch";
  public static final String SupportsNegativePrecisionScale = "SupportsNegativePrecisionScale";

  /** ConnectionProperty, the other name of these keys, extends it. */
  protected ConfigKey() {
  }
}
