package DalroTro;

// How identifiers are written and compared: the quote put around names and whether case counts
// (QueryEngineMode CaseSensitive).
public class IdentifierRules {
  public final String quote;
  public final boolean caseSensitive;

  private IdentifierRules(String quote, boolean caseSensitive) {
    this.quote = quote;
    this.caseSensitive = caseSensitive;
  }

  /** quote null gives the double quote; mode null takes QueryEngineMode from the settings. */
  public static IdentifierRules create(ConnectionSettings settings, String quote, String mode) {
    // An explicit mode wins over the settings' QueryEngineMode.
    String engineMode = mode != null ? mode : settings == null ? null : settings.get("QueryEngineMode");
    // Only the mode CaseSensitive makes case count; any other mode leaves it off.
    return new IdentifierRules(quote != null ? quote : "\"", ConfigReader.equalsIgnoreCase("CaseSensitive", engineMode));
  }
}
