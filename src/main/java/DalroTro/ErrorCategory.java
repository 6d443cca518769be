package DalroTro;

// Where an error arose (the script runtime, a statement, a batch): its lower-case name is the code of the ProviderException.
public enum ErrorCategory {
  RSB,
  STMT,
  BULK;

  public String code() {
    // For example, STMT gives "stmt"; each new constant gives its code the same way.
    return name().toLowerCase();
  }
}
