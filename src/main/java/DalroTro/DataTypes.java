package DalroTro;

// Maps a column's java.sql.Types code to the code the request-body writer formats by.
public final class DataTypes {
  /**
   * Only static members; never instantiated.
   */
  private DataTypes() {
  }

  /** NUMERIC reads as DECIMAL, FLOAT as DOUBLE, DATE kept apart from TIMESTAMP; other codes stay. */
  public static int toTypeCode(int sqlType) {
    switch (sqlType) {
      case java.sql.Types.NUMERIC: return java.sql.Types.DECIMAL;
      case java.sql.Types.FLOAT: return java.sql.Types.DOUBLE;
      // BIT reads as BOOLEAN too; DATE, TIME and TIMESTAMP reach the default and keep their own
      // codes.
      case java.sql.Types.BIT: return java.sql.Types.BOOLEAN;
      default: return sqlType;
    }
  }

  /** The character SQL types, by java.sql.Types code. */
  public enum SQL {
    CHAR(java.sql.Types.CHAR), VARCHAR(java.sql.Types.VARCHAR), NVARCHAR(java.sql.Types.NVARCHAR);

    private final int code;

    SQL(int code) {
      this.code = code;
    }

    public int getCode() {
      return code;
    }

    /**
     * Accepts more codes than the three constants: the long, national and CLOB types also count as
     * character types.
     */
    public static boolean isCharacterType(int code) {
      switch (code) {
        case java.sql.Types.CHAR: case java.sql.Types.VARCHAR: case java.sql.Types.LONGVARCHAR: case java.sql.Types.NCHAR:
        case java.sql.Types.NVARCHAR: case java.sql.Types.LONGNVARCHAR: case java.sql.Types.CLOB: case java.sql.Types.NCLOB:
          return true;
        default:
          return false;
      }
    }
  }
}
