package DalroTro;

// Wraps any error as the driver's ProviderException.
public final class ExceptionUtil {
  /**
   * Only static helpers, so no instances are made.
   */
  private ExceptionUtil() {
  }

  public static ProviderException wrap(Throwable error) {
    // Same category as ExceptionConverter.convert, so both wrap an error alike.
    return Errors.create(error, ErrorCategory.RSB);
  }
}
