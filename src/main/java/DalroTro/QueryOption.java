package DalroTro;

// Names of the engine's options for schema-only queries, read from the connection's settings.
public final class QueryOption {
  /** The source answers schema-only queries itself. */
  public static final String SupportSchemaOnlyQuery = "SupportSchemaOnlyQuery";
  /** Columns of unknown type are taken as text rather than refused. */
  public static final String FlexibleSchema = "FlexibleSchema";
  /** Whether the source resolves functions of the select list ("Disable" turns it off). */
  public static final String SourceResolvesFunctions = "SourceResolvesFunctions";

  /**
   * Not instantiable; each constant's value is spelled as the setting's name.
   */
  private QueryOption() {
  }
}
