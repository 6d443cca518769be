/*
 * Names the dialect, recognises matching connection URLs and tells the base dialect which type
 * names count as unsigned integers.
 */
package DalroTro;

/**
 * Sybase SQL dialect.
 */
public class SybaseDialect extends BaseDialect {

    public SybaseDialect(ConnectionBase conn) {
        super(conn);
    }

    @Override
    public String getDialectName() {
        return "Sybase";
    }

    /**
     * Matches by case-insensitive substring, so any URL containing "sybase" qualifies; blank input
     * is rejected.
     */
    public static boolean isSybaseUrl(String url) {
        if (ConfigReader.isBlank(url)) return false;
        return ConfigReader.containsIgnoreCase(url, "sybase") ||
                ConfigReader.containsIgnoreCase(url, "cdata.jdbc.sybase.SybaseDriver");
    }

    @Override
    protected boolean isUnsignedIntegerType(String sqlType) {
        // Only the UNSIGNED forms and TINYINT return true.
        if (ConfigReader.equalsIgnoreCase(sqlType, "UNSIGNED BIGINT")) return true;
        if (ConfigReader.equalsIgnoreCase(sqlType, "UNSIGNED INT") ||
                ConfigReader.equalsIgnoreCase(sqlType, "UNSIGNED INTEGER")) return true;
        if (ConfigReader.equalsIgnoreCase(sqlType, "TINYINT")) return true; // Sybase tinyint is unsigned
        return false;
    }
}
