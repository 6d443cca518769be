package DalroTro;

import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Set;

// The base of the driver: its registration and the known-property check of connect. DriverManager
// creates the driver named in META-INF/services/java.sql.Driver; the first instance registers itself.
public abstract class BaseDriver {
  /**
   * The flag is static, so only one instance per class loader is ever registered with
   * DriverManager.
   */
  private static boolean registered;

  protected BaseDriver() throws SQLException {
    // Locking on the class keeps two concurrent constructions from both registering.
    synchronized (BaseDriver.class) {
      // A subclass that is not a Driver leaves the flag unset, so a later Driver instance can
      // still register.
      if (!registered && this instanceof Driver) {
        DriverManager.registerDriver((Driver) this);
        registered = true;
      }
    }
  }

  /** Refuses a property name outside the known set. */
  protected void checkKnownProperty(Set knownProperties, String name) throws SQLException {
    if (!knownProperties.contains(name)) {
      // SQLState 08001 means the client could not open the connection.
      throw new SQLException("The connection property \"" + name + "\" is not supported. (Use the \"novalidation:\" URL prefix to skip this check.)", "08001");
    }
  }
}
