package DalroTro;

// How the aggregates compare and order the values they collect: text with or without case.
public class TypeConfiguration {
  private final boolean caseSensitive;

  public TypeConfiguration(boolean caseSensitive) {
    this.caseSensitive = caseSensitive;
  }

  public boolean isCaseSensitive() {
    return caseSensitive;
  }
}
