package DalroTro;

// Checks of the arguments a constructor is given (RolesAnywhereSessionRequest).
public class Arguments {
  public static void checkNotNull(Object value, String name) throws ProviderException {
    // Only null is refused; an empty string passes this check.
    if (value == null) throw Errors.create("The argument " + name + " must not be null.");
  }
}
