/*
 * Runtime error that carries a numeric code next to its message. Each constructor chains down to
 * the cause form, with code 0 by default.
 */
package DalroTro;

public class ConnectorException extends RuntimeException {
  private int errorCode = 0;
  
  public static String messageOf(Throwable exception) {
	return exception.getMessage();
  }
	
  public ConnectorException(Throwable cause, int errorCode, String errorState) {
    super(errorState, cause);
    this.errorCode = errorCode;
  }
  
  public ConnectorException(int errorCode, String errorState) {
    this(null, errorCode, errorState);
  }
  
  public ConnectorException(String errorState)
  {
	  this(0, errorState);
  }
  
  public int getErrorCode() {
    return this.errorCode;
  }
  
  @Override
  public String toString() {
    // For example, code 5 with message "x" renders as "[5] x".
    return "[" + getErrorCode() + "] " + getMessage();
  }
}
