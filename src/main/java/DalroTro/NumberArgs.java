package DalroTro;

// Reads the number arguments of the script functions and reports one that is not a number.
public final class NumberArgs {
  private NumberArgs() {
  }

  /** Puts the text's number in out[0]; false when the text is not a number. */
  public static boolean parseDouble(String text, double[] out) {
    try {
      // Surrounding spaces are trimmed first. A null text ends as false through the caught
      // NullPointerException. On false, out[0] is left unchanged.
      out[0] = Double.parseDouble(text.trim());
      return true;
    } catch (NullPointerException | NumberFormatException e) {
      return false;
    }
  }

  public static void invalidArgument(String function, String value) throws ProviderException {
    // Always throws; value fills the {0} of the message.
    throw Errors.create(function, "The argument '{0}' is not a valid number.", new Object[] {value});
  }
}
