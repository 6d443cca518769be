package DalroTro;

// A value that formats itself with a pattern given in Options (DataValue uses it for a custom date format).
public interface CustomFormat {
  String format(Options options);

  class Options {
    /**
     * Public and mutable; the caller fills it in before passing the options to format.
     */
    public String pattern;
  }
}
