package DalroTro;

// A key and a value with a kind number; TypedPair is its other name in the code.
public class BasePair {
  private final Object key;
  private final Object value;
  /**
   * The kind is not final, so setKind can change it later. The two-argument constructor gives 0.
   */
  private int kind;

  public BasePair(Object key, Object value) {
    this(key, value, 0);
  }

  public BasePair(Object key, Object value, int kind) {
    this.key = key;
    this.value = value;
    this.kind = kind;
  }

  public void setKind(int kind) {
    this.kind = kind;
  }
}
