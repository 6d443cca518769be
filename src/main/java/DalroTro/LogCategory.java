package DalroTro;

// The categories of the provider's log lines (the Logger takes any object as its category).
public enum LogCategory {
  TESTING
}
