package DalroTro;

// Converts text to the value of a java.sql.Types code (a DateTime for dates and timestamps); DEFAULT is the converter the code uses.
public class TypeConverters {
  public static final TypeConverters DEFAULT = new TypeConverters();

  /** The value as the type; empty text gives null. */
  public Object convert(Object value, int sqlType, int scale) throws ProviderException {
    if (value == null || value.toString().isEmpty()) return null;
    String text = value.toString();
    switch (sqlType) {
      case java.sql.Types.DATE: case java.sql.Types.TIMESTAMP: case java.sql.Types.TIME:
        return value instanceof DateTime ? value : DateTime.parse(text);
      case java.sql.Types.INTEGER: return Integer.valueOf(text.trim());
      case java.sql.Types.BIGINT: return Long.valueOf(text.trim());
      case java.sql.Types.DECIMAL: case java.sql.Types.NUMERIC: return new java.math.BigDecimal(text.trim());
      case java.sql.Types.BOOLEAN: return ConfigReader.parseBoolean(text, false);
      default: return text;
    }
  }
}
