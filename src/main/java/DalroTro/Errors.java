package DalroTro;

// Makes the driver's ProviderException errors; ErrorBuilder, ErrorFactory, ExceptionFactory, ErrorWrapper,
// ExceptionWrapper, StatementErrors, FunctionErrors are other names for this factory (shared: others append members).
public class Errors {

  /** The error as a ProviderException of the category: a ProviderException is returned as it is. */
  public static ProviderException create(Throwable error, ErrorCategory category) {
    // The category is then ignored, so an error that is already wrapped is not wrapped twice.
    if (error instanceof ProviderException) {
      return (ProviderException) error;
    }
    // Any other error is kept as the cause, with its message as the text.
    return new ProviderException(category.code(), ConfigReader.getErrorMessage(error), error);
  }

  /** An error of the category whose message has {0}, {1}, ... replaced by the arguments. */
  public static ProviderException create(ErrorCategory category, String message, Object... args) {
    return new ProviderException(category.code(), ConfigReader.format(message, args));
  }

  /** The error of the library parts for an index beyond the parts that the named value has. */
  public static CryptoException indexOutOfRange(String name, int index) {
    // A CryptoException, not a ProviderException like the rest.
    return new CryptoException("The index " + index + " is out of range for " + name + ".");
  }

  /** An error of the script runtime with the message. */
  public static ProviderException create(String message) {
    // A single string picks this overload over create(String, Object...), so the message is used
    // without any formatting.
    return new ProviderException(ErrorCategory.RSB.code(), message);
  }

  /** An error of the script runtime whose message has {0}, {1}, ... replaced by the arguments. */
  public static ProviderException format(String message, Object[] args) {
    return create(ErrorCategory.RSB, message, args);
  }

  /** An API call answered that the item it names does not exist. */
  public static ProviderException notFound(Exception error, String message) {
    return new ProviderException("notfound", message, error);
  }

  /** The AWS security token of the call has expired. */
  public static ProviderException securityTokenExpired(Exception error, String message) {
    return new ProviderException("securitytokenexpired", message, error);
  }

  /** The OAuth access token of the call has expired. */
  public static ProviderException accessTokenExpired(Exception error, String message) {
    return new ProviderException("accesstokenexpired", message, error);
  }

  /** Whether the error is an error status that an HTTP API answered. */
  public static boolean isApiError(Exception error) {
    return error instanceof ApiException;
  }

  /** An error status of an HTTP API, with the API's message. */
  public static ProviderException apiError(Exception error, String message) {
    return new ProviderException("api", message, error);
  }

  /** A connection's settings do not fit together for OAuth. */
  public static ProviderException configuration(String message) {
    return new ProviderException("oauth", message);
  }

  /** An error of the script runtime whose message has {0}, {1}, ... replaced by the arguments. */
  public static ProviderException create(String message, Object... args) {
    return create(ErrorCategory.RSB, message, args);
  }

  /** A statement lacks a filter that its table's request needs; names lists the columns that give it. */
  public static ProviderException missingParam(String names) {
    // For example, "Id, Name" gives "The following criteria is required: Id, Name."
    return new ProviderException(ErrorCategory.STMT.code(), "The following criteria is required: " + names + ".");
  }

  /** A required value of a statement (a procedure's input when forProcedure is set, else a column) is empty. */
  public static ProviderException requiredValue(boolean forProcedure, String name) {
    // For example, requiredValue(true, "Id") gives "The input 'Id' is required."; with false it
    // gives "The column 'Id' is required."
    return new ProviderException(ErrorCategory.STMT.code(), (forProcedure ? "The input '" : "The column '") + name + "' is required.");
  }

  /** An error with a message of its own ({0}, {1}, ... replaced) whose cause is the given error. */
  public static ProviderException withCause(Throwable cause, String message, Object... args) {
    return new ProviderException(ErrorCategory.STMT.code(), ConfigReader.format(message, args), cause);
  }

  /** A value could not be parsed: the message ({0}, {1}, ... replaced) with the parser's error as its cause. */
  public static ProviderException fromParseError(Throwable cause, String message, Object... args) {
    return withCause(cause, message, args);
  }
  /** A statement error by its number: 240 the statement has no connection, 201 its connection is closed. */
  public static ProviderException forCode(int code) {
    // Any other code gets a generic text; for example, 300 gives "Statement error 300."
    String message = code == 240 ? "The statement has no connection." : code == 201 ? "The connection is closed." : "Statement error " + code + ".";
    return new ProviderException(ErrorCategory.STMT.code(), message);
  }

  /** An error of the category whose message has {0}, {1}, ... replaced by the arguments, caused by the given error. */
  public static ProviderException create(ErrorCategory category, String message, Throwable cause, Object... args) {
    return new ProviderException(category.code(), ConfigReader.format(message, args), cause);
  }

  /** An error of the script function of that name (FunctionErrors in the code); {0}, {1}, ... in the message are replaced by the arguments. */
  public static ProviderException create(String function, String message, Object[] args) {
    // For example, function "trim" and message "bad input" give "trim: bad input".
    return create(ErrorCategory.RSB, function + ": " + message, args);
  }

  /** An error of the provider (a report type or format it does not support); {0}, {1}, ... are replaced. */
  public static ProviderException providerError(String message, Object... args) {
    return create(ErrorCategory.STMT, message, args);
  }

  /** A request of the provider failed (a report that could not be made or fetched); {0}, {1}, ... are replaced. */
  public static ProviderException fault(String message, Object... args) {
    // Same "api" code as apiError, but with no cause.
    return new ProviderException("api", ConfigReader.format(message, args));
  }

  /** A required input of a call is missing; names lists it (or them). */
  public static ProviderException missingParameter(String names) {
    return new ProviderException(ErrorCategory.STMT.code(), "The following input is required: " + names + ".");
  }

  /** An input of a call has a value that cannot be used; {0}, {1}, ... are replaced. */
  public static ProviderException invalidInput(String message, Object... args) {
    return create(ErrorCategory.STMT, message, args);
  }

  /** A request of the provider failed; {0}, {1}, ... are replaced. */
  public static ProviderException failure(String message, Object[] args) {
    // Takes an array, not varargs, so callers pass the arguments already gathered.
    return fault(message, args);
  }

  /** A caught error as a ProviderException (a ProviderException as it is). */
  public static ProviderException wrap(Throwable error) {
    return create(error, ErrorCategory.RSB);
  }

  /** An error of the category whose message ({0}, {1}, ... replaced) tells what failed, caused by the given error (QueryErrors). */
  public static ProviderException wrap(ErrorCategory category, Throwable error, String message, Object[] args) {
    // The cause's message follows after a space; for example, "Query failed." and "timeout" give
    // "Query failed. timeout".
    return new ProviderException(category.code(), ConfigReader.format(message, args) + " " + ConfigReader.getErrorMessage(error), error);
  }

  /** The error with the message (its {0}, {1} ... filled from the args) and the cause. */
  public static ProviderException wrap(Throwable error, String message, Object... args) {
    return withCause(error, message, args);
  }

  /** Whether a statement the driver ignores may pass over the error: one that says the provider cannot do something (rsb:notsupported). */
  public static boolean isIgnorable(Exception error) {
    // Compared exactly, with case; any other code, or an error that is not a ProviderException,
    // gives false.
    return error instanceof ProviderException && "rsb:notsupported".equals(((ProviderException) error).getCode());
  }
}
