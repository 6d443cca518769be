package DalroTro;

// Another name for the Errors factory, as AssumedRoleCredentials calls it: any error as a ProviderException.
public class ExceptionConverter extends Errors {
  /**
   * Wraps any error under the RSB category, the same as ExceptionUtil.wrap.
   */
  public static ProviderException convert(Throwable error) {
    return create(error, ErrorCategory.RSB);
  }
}
