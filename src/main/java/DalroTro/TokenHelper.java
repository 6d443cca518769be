package DalroTro;

// The OAuth state of a connection as the DataZone IDC credentials read it.
public class TokenHelper {
  /** 0 when the connection gets no OAuth token itself (InitiateOAuth OFF), 1 when it gets and refreshes one. */
  public static int refreshStatus(ProviderConnection connection) {
    return ConfigReader.equalsIgnoreCase(ConfigReader.defaultIfEmpty(connection.get("InitiateOAuth"), "OFF"), "OFF") ? 0 : 1;
  }
}
