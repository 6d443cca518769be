package DalroTro;

import java.sql.Connection;
import java.sql.SQLException;

// Helpers of the driver's connect: the connection string behind a URL, the connection's handle, and
// errors as SQLExceptions.
public class ConnectionHelper {

  /** The connection string registered under the name, else the text itself as a connection string. */
  public static String readConfig(String connectTo) {
    String registered = ConnectionManager.getInstance().findConnection(connectTo);
    // An unregistered name, and null or empty text, come back unchanged, so a full connection
    // string passes straight through.
    return registered != null ? registered : connectTo;
  }

  /** Gives the connection its handle, which keeps the driver, properties and URL it was opened with. */
  public static Object wrapConnection(Connection connection) {
    ConnectionHandle handle = new ConnectionHandle();
    // Other connection types still get a handle back, but it is not attached to them.
    if (connection instanceof AmazonMarketplaceConnection) {
      ((AmazonMarketplaceConnection) connection).setHandle(handle);
    }
    return handle;
  }

  public static SQLException toSqlException(Exception e) {
    if (e instanceof SQLException) return (SQLException) e;
    // A ProviderException's code becomes the SQL state, any other exception gets a null state, and
    // the original stays as the cause.
    String state = e instanceof ProviderException ? ((ProviderException) e).getCode() : null;
    return new SQLException(e.getMessage(), state, e);
  }
}
