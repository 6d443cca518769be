package DalroTro;

// One data type of a cache target as its dialect lists it (BaseDialect.getTypeInfo): name, java.sql.Types
// codes, the pattern CREATE TABLE writes it with and its size limits.
public class TypeInfo {
  public String typeName;
  /** The target's own type code. */
  public int sqlType;
  /** The java.sql.Types code reported for it; 0 means the same as sqlType. */
  public int dataType;
  public int precision;
  /** How CREATE TABLE writes it; {0} and {1} take precision and scale. */
  public String createPattern;
  /** The parameters the type takes ("length", "precision, scale"), or null. */
  public String createParams;
  public String localTypeName;
  public boolean nullable;
  public boolean caseSensitive;
  public String defaultPrecision;
  public String defaultScale;
  public String maxPrecision;
  public String minScale;

  /** The java.sql.Types code the type is reported as. */
  public int reportedType() {
    return dataType != 0 ? dataType : sqlType;
  }
}
