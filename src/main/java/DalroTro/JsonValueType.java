package DalroTro;

// The kinds of value a JsonBuilder writes at a path (ValueKind is another name): text, number, boolean, null, or raw
// JSON text inserted as it is.
public class JsonValueType {
  /**
   * The codes are plain ints, and RAW text goes in unescaped, so it must already be valid JSON.
   */
  public static final int STRING = 0;
  public static final int NUMBER = 1;
  public static final int BOOLEAN = 2;
  public static final int NULL = 3;
  public static final int RAW = 4;
}
