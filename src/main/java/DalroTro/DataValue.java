/*
 * Wraps one value with its JDBC type code from java.sql.Types, an internal ValueType, a locale, an
 * optional date format and a type handler, and converts it on demand. The string constructors
 * infer the JDBC code from the text, while the typed constructors infer ValueType from the code
 * through typeForValue. The numeric, boolean and object accessors first render the value through
 * asString and formatValue, then parse that text back with ConfigReader in the value's own locale,
 * so formatting and parsing have to agree on that locale. Shared singletons cover null, the empty
 * string and the two booleans, and clone copies every field.
 */
package DalroTro;

import java.math.BigDecimal;
import java.sql.Types;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Internal data value representation with type and locale information.
 */
public final class DataValue implements ValueAccessor {
    // default date format
    public static final DateFormatSpec DEFAULT_FORMAT =
            new DateFormatSpec("yyyy-MM-dd'T'HH:mm:ss.fffzzz", null, null, null);

    /**
     * Its stored text is not null, yet isNull reports true because the type is NULL.
     */
    private static DataValue NULL_VALUE = new DataValue(ValueType.NULL, "NULL");
    private static DataValue EMPTY_STRING = new DataValue(ValueType.STRING, "");
    /**
     * Built through the string constructor, so sqlType becomes BOOLEAN and dateFormat stays null.
     */
    private static final DataValue TRUE_VALUE = new DataValue(ValueType.BOOLEAN, "TRUE");
    private static final DataValue FALSE_VALUE = new DataValue(ValueType.BOOLEAN, "FALSE");

    /**
     * A java.sql.Types code; asObject picks the boxed result type from it.
     */
    private int sqlType;
    private ValueType valueType;
    private TypeHandler typeHandler;
    private Object value;
    private Locale locale;
    /**
     * Filled lazily by asDateTime on the first parse of non-date text, and rebuilt by copyFrom
     * when cloning.
     */
    private DateTime cachedDateTime; // cached date value
    /**
     * Stays null for values built by the string constructors, which makes formatValue skip every
     * date and custom pattern for them; the typed constructors substitute DEFAULT_FORMAT when
     * given null.
     */
    private DateFormatSpec dateFormat = null;

    // construct value using string representation and guessing the type
    public DataValue(ValueType valueType, String value) {
        this(valueType, value, Locale.US);
    }

    // construct value using string representation and guessing the type
    public DataValue(ValueType valueType, String value, Locale locale) {
        this.valueType = valueType;

        // The JDBC code follows the narrowest type parseNumber yields: "12" gives INTEGER,
        // "3000000000" gives BIGINT and "1.5" gives DECIMAL.
        if (valueType == ValueType.NUMBER) {
            try {
                // Any failure, such as unparseable text or a null string, lands in the catch and
                // sets DECIMAL; the text itself is stored unchanged either way.
                Object num = parseNumber(value, locale);

                if (num instanceof Integer) {
                    this.sqlType = Types.INTEGER;
                } else if (num instanceof Long) {
                    this.sqlType = Types.BIGINT;
                } else {
                    this.sqlType = Types.DECIMAL;
                }
            }
            // ignore and set sql type to DECIMAL
            catch (Exception e) {this.sqlType = Types.DECIMAL;}
        } else if (valueType == ValueType.BOOLEAN) {
            this.sqlType = Types.BOOLEAN;
        } else {
        // STRING and every other type are recorded as VARCHAR.
        this.sqlType = Types.VARCHAR;
    }

        // The original string is kept, not the parsed number, so the accessors parse it again on
        // each call.
        this.value = value;
        this.locale = locale;
    }

    // construct from type and value
    public DataValue(int sqlType, Object value, DateFormatSpec dateFormat) {
        this(sqlType, value, dateFormat, Locale.US, null);
    }

    // construct from type and value
    public DataValue(int sqlType, Object value, DateFormatSpec dateFormat, TypeHandler handler) {
        this(sqlType, value, dateFormat, Locale.US, handler);
    }

    // construct from type and value
    public DataValue(int sqlType, Object value, DateFormatSpec dateFormat, Locale locale, TypeHandler handler) {
        this.sqlType = sqlType;
        // A null value forces ValueType.NULL whatever sqlType says.
        this.valueType = DataValue.typeForValue(sqlType, value);
        this.value = value;
        this.locale = locale;

        if (null != dateFormat)
            this.dateFormat = dateFormat;
        else
            this.dateFormat = DEFAULT_FORMAT;

        this.typeHandler = handler;
    }

    /**
     * Used only by clone, which fills every field through copyFrom.
     */
    private DataValue() {
    }

    public int getSqlType() {
        return sqlType;
    }

    public boolean isNull() {
        // asStringInLocale relies on this to return the caller's default instead of formatting.
        return null == this.value || this.valueType == ValueType.NULL;
    }

    public ValueType getValueType() {
        return this.valueType;
    }

    public TypeHandler getTypeHandler() {
        return this.typeHandler;
    }

    public Locale getLocale() {
        return this.locale;

    }

    public Object getRawValue() {
        return this.value;
    }

    // formatted as string
    public String asString(String d) {
        return asStringInLocale(d, this.locale);
    }

    /**
     * The locale argument only affects float, double and BigDecimal output; date output uses the
     * stored dateFormat.
     */
    public String asStringInLocale(String d, Locale locale) {
        if (isNull()) {
            return d;
        }

        return DataValue.formatValue(this.value, d, this.dateFormat, locale);
    }

    /**
     * Static so a raw object can be formatted the same way without a DataValue; a null value
     * returns defaultVal.
     */
    public static String formatValue(Object value, String defaultVal, DateFormatSpec dateFormat, Locale locale) {
        if (value == null) {
            return defaultVal;
        }

        // Date and custom-format handling happens only when a format spec is present; without one,
        // such values fall through to toString.
        if (dateFormat != null) {
            // check the type of object and perform special processing for the date types
            if(value instanceof DateTime) {
                DateTime date = (DateTime)value;
                // The hint picks the pattern: 0 uses the default pattern, 1 the date-only pattern
                // and 2 the custom pattern, the last two falling back to the default when unset;
                // any other hint drops through to the generic formatting below.
                int hint = date.getFormatIndex();
                if(hint == 0) {
                    return date.format(dateFormat.defaultPattern);
                } else if(hint == 1) {
                    return date.format(dateFormat.dateOnlyPattern != null
                            ? dateFormat.dateOnlyPattern
                            : dateFormat.defaultPattern);
                } else if(hint == 2) {
                    return date.format((dateFormat.customPattern != null
                            ? dateFormat.customPattern
                            : dateFormat.defaultPattern));
                }
            } else if(value instanceof CustomFormat) {
                // A blank custom pattern skips this branch and leaves the value to toString.
                if(!ConfigReader.isBlank(dateFormat.customPattern)) {
                    CustomFormat.Options options = new CustomFormat.Options();
                    options.pattern = dateFormat.customPattern;

                    return ((CustomFormat)value).format(options);
                }
            }
        }

        // Do not use string format for Double and Float values in order to avoid scientific notation
        if (locale != null && (value instanceof Float || value instanceof Double || value instanceof BigDecimal)) {
            // Grouping off and unlimited fraction digits make a double 0.00001 print as "0.00001"
            // instead of "1.0E-5", and 1234.5 under Locale.GERMANY print as "1234,5".
            NumberFormat localeFormat = NumberFormat.getInstance(locale);
            localeFormat.setMaximumFractionDigits(Integer.MAX_VALUE);
            localeFormat.setGroupingUsed(false);
            return localeFormat.format(value);
        }

        // Always call "toString"
        return value.toString();
    }

    // date/time value, parsed once and cached
    public DateTime asDateTime(DateTime defvalue) throws Exception {
        // A DateTime value is returned directly and never cached, and a blank string returns the
        // default; any other value is rendered with asString and parsed once, and later calls
        // reuse the cached result.
        if (null == this.cachedDateTime) {
            if (this.value instanceof DateTime) {
                return (DateTime) this.value;
            } else if (this.value instanceof String) {
                if (ConfigReader.isBlank((String) this.value)) {
                    return defvalue;
                }
            }
            this.cachedDateTime = DateTime.parse(asString(null));
        }

        return this.cachedDateTime;
    }

    // int
    public int asInt(int defvalue) throws Exception {
        // The value passes through its text form, so a Double 12.0 in Locale.US becomes "12"
        // before ConfigReader parses it in the same locale.
        return toInt(asString(null), defvalue);
    }

    // handle missing/null string values
    private int toInt(String value, int defaultValue) throws Exception {
        return ConfigReader.parseInt(value, defaultValue, locale);
    }

    // long
    public long asLong(long defvalue) throws Exception {
        return toLong(asString(null), defvalue);
    }

    private long toLong(String value, long defaultValue) throws Exception {
        return ConfigReader.parseLong(value, defaultValue, locale);
    }

    // double
    public double asDouble(double defvalue) throws Exception {
        return ConfigReader.parseDouble(asString(null), defvalue, locale);
    }

    // float
    public float asFloat(float defvalue) throws Exception {
        return ConfigReader.parseFloat(asString(null), defvalue, locale);
    }

    // decimal
    public BigDecimal asBigDecimal(BigDecimal defvalue) throws Exception {
        return toDecimal(asString(null), defvalue);
    }

    // BigDecimal value
    private BigDecimal toDecimal(String value, BigDecimal defaultValue) throws Exception {
        return ConfigReader.parseDecimal(value, defaultValue, locale);
    }

    // numeric
    public Object asObject(Object defvalue) throws Exception {
        // convert to string
        String value = asString(null);
        // A null value yields null text here, so the caller's default is returned unparsed.
        if (value == null) {
            return defvalue;
        }

        // integer
        if (this.sqlType == Types.TINYINT ||
                this.sqlType == Types.SMALLINT ||
                this.sqlType == Types.INTEGER) {
            // Here 0, not defvalue, is passed as the parse default.
            return Integer.valueOf(toInt(value, 0));
        } else if (this.sqlType == Types.BIGINT) {
            return Long.valueOf(toLong(value, 0));
        }
        // numeric
        else {
            // Every other code, including VARCHAR, DATE and BOOLEAN, is routed to the decimal
            // parse.
            return toDecimal(value, ConfigReader.DEFAULT_DECIMAL);
        }
    }

    // boolean
    public boolean asBoolean(boolean defvalue) throws Exception {
        return ConfigReader.parseBoolean(asString(null), defvalue);
    }

    // null value singleton
    public static DataValue nullValue() {
        // The same shared instance is returned on each call.
        return DataValue.NULL_VALUE;
    }

    // empty string singleton
    public static DataValue emptyString() {
        return DataValue.EMPTY_STRING;
    }

    public static DataValue trueValue() {
        return DataValue.TRUE_VALUE;
    }

    public static DataValue falseValue() {
        return DataValue.FALSE_VALUE;
    }

    // return the internal type for the passed Java and SQL-specific types
    private static ValueType typeForValue(int type, Object value) {
        if (null == value) {
            return ValueType.NULL;
        }

        // Codes not listed, such as CHAR, REAL or LONGVARCHAR, map to UNKNOWN.
        switch (type) {
            case Types.BOOLEAN:
                return ValueType.BOOLEAN;

            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER:
            case Types.BIGINT:
            case Types.DECIMAL:
            case Types.NUMERIC:
            case Types.FLOAT:
            case Types.DOUBLE:
                return ValueType.NUMBER;

            case Types.VARCHAR:
                return ValueType.STRING;

            case Types.DATE:
            case Types.TIME:
            case Types.TIMESTAMP:
                return ValueType.DATETIME;

            case Types.BINARY:
                return ValueType.BINARY;

            case Types.NULL:
                return ValueType.NULL;

            default:
                return ValueType.UNKNOWN;
        }
    }

    // parse string value into a number using the given locale
    private static Object parseNumber(String value, Locale locale) throws Exception {
        // get default format for given locale
        NumberFormat nf;
        // Without a locale the JVM's default number format is used.
        if (locale != null) {
            nf = NumberFormat.getNumberInstance(locale);
        } else {
            nf = NumberFormat.getInstance();
        }

        // use BigDecimal for decimals
        if (nf instanceof DecimalFormat && value.indexOf('.') > -1) {
            ((DecimalFormat) nf).setParseBigDecimal(true);
        }

        // parse the string value
        Number num = nf.parse(value);

        // convert to the narrowest type possible - int, long and double
        if (num instanceof BigDecimal) {
            // A BigDecimal only arises when the text holds a literal '.'; one with a positive
            // scale, as from "0.50", is returned as is, while a whole one narrows further through
            // Long.
            BigDecimal dc = (BigDecimal) num;
            if (dc.scale() > 0) {    // decimal
                return num;
            }

            num = Long.valueOf(dc.longValue());
        } else if (num instanceof Double) {
            // Fractional text without a literal '.', such as "1,5" under Locale.GERMANY, parses to
            // a Double and is returned as is.
            return num;
        }

        // whole
        long value64 = num.longValue();
        // Whole numbers outside the int range, such as 3000000000, stay Long, and the rest become
        // Integer.
        if (value64 < Integer.MIN_VALUE || value64 > Integer.MAX_VALUE) {
            return Long.valueOf(value64);
        }

        return Integer.valueOf(num.intValue());
    }

    // clone
    @Override
    public Object clone() {
        DataValue c = new DataValue();
        c.copyFrom(this);

        return c;
    }

    // do copy
    private void copyFrom(DataValue d) {
        this.sqlType = d.sqlType;
        this.valueType = d.valueType;
        this.value = d.value;
        // The cached date is rebuilt as a new DateTime from a snapshot, with the zone copied onto
        // it separately; value, dateFormat and typeHandler are shared by reference.
        this.cachedDateTime = (d.cachedDateTime == null ? null : new DateTime(d.cachedDateTime.snapshot()));
        if (this.cachedDateTime != null) {
            this.cachedDateTime.setZone(d.cachedDateTime.getZone());
        }
        this.dateFormat = d.dateFormat;
        this.locale = d.locale;
        this.typeHandler = d.typeHandler;
    }
}
