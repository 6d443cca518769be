package DalroTro;

// The schema of a simple EDI value: its data type (AN, ID, DT, TM, R, N0 to N9) and its minimum and maximum length.
public class SchemaType extends SchemaElement {
  private final String dataType;
  private final int minLength;
  private final int maxLength;

  public SchemaType(String name, String defaultText, boolean optional, String dataType, int minLength, int maxLength) {
    super(name, defaultText, optional);
    this.dataType = dataType;
    this.minLength = minLength;
    this.maxLength = maxLength;
  }

  /**
   * A simple value has no child elements.
   */
  @Override
  public boolean isComposite() {
    return false;
  }

  public String getDataType() {
    return dataType;
  }

  public int getMinLength() {
    return minLength;
  }

  public int getMaxLength() {
    return maxLength;
  }

  /** Whether the type holds numbers (N0 to N9 or R). */
  public boolean isNumeric() {
    // This accepts "R", "N" alone and "N" with one digit; "N10" and a null type are not numeric.
    return dataType != null && (dataType.equals("R") || dataType.matches("N[0-9]?"));
  }
}
