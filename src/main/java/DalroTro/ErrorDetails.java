package DalroTro;

// The code and message of an error, made with its Builder and thrown through ErrorUtil.build.
public class ErrorDetails {
  final String message;
  final int code;

  /**
   * Only the Builder makes these.
   */
  private ErrorDetails(String message, int code) {
    this.message = message;
    this.code = code;
  }

  public static class Builder {
    private String message;
    /**
     * An unset code stays 0 and an unset message stays null.
     */
    private int code;

    public Builder message(String message) {
      this.message = message;
      return this;
    }

    public Builder code(int code) {
      this.code = code;
      return this;
    }

    public ErrorDetails build() {
      return new ErrorDetails(message, code);
    }
  }
}
