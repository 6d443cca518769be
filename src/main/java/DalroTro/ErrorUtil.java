package DalroTro;

// Another name for the Errors factory: the error that ErrorDetails describe, its number as the code.
public class ErrorUtil extends Errors {
  public static ProviderException build(ErrorDetails details) {
    // The number becomes the text code; for example, 404 gives "404".
    return new ProviderException(String.valueOf(details.code), details.message);
  }
}
