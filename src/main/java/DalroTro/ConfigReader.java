package DalroTro;

// String, number and settings helpers that every part of the driver calls; TextUtil and StringUtil
// are other names for it.
public class ConfigReader {

  /** Reads a system setting (a Java system property), or the given default when it is unset. */
  public static String getSetting(String name, String defaultValue) {
    // A JVM system property, not a connection setting.
    return System.getProperty(name, defaultValue);
  }

  public static boolean isNullOrEmpty(String value) {
    return value == null || value.isEmpty();
  }

  public static boolean equalsIgnoreCase(String a, String b) {
    return a == null ? b == null : a.equalsIgnoreCase(b);
  }

  /** Whether the name is the setting's name, compared without case, spaces and underscores. */
  public static boolean isSettingNamed(String setting, String name) {
    // "Batch Size", "batch_size" and "BATCHSIZE" all match; setting must not be null.
    return name != null && setting.replace(" ", "").replace("_", "").equalsIgnoreCase(name.replace(" ", "").replace("_", ""));
  }

  /** Whether the text contains the word, ignoring case (used to test the platform name). */
  public static boolean matches(String word, String text) {
    return containsIgnoreCase(text, word);
  }

  /** The operating system's name: "Windows", "Mac" or "Unix". */
  public static String platformName() {
    String os = System.getProperty("os.name", "").toLowerCase();
    // Names with "mac" anywhere count as Mac; every other system, Linux included, counts as Unix.
    return os.startsWith("windows") ? "Windows" : os.contains("mac") ? "Mac" : "Unix";
  }

  /** The number in the text, or the default when the text is empty or not a whole number. */
  public static int parseInt(String text, int defaultValue) {
    try {
      // Overflow also gives the default: "2147483648" does, as does "12.5".
      return isNullOrEmpty(text) ? defaultValue : Integer.parseInt(text.trim());
    } catch (NumberFormatException e) {
      return defaultValue;
    }
  }

  /** Waits on the lock (held by the caller) for up to the given milliseconds or until notified. */
  public static void timedWait(Object lock, int millis) {
    try {
      // The caller must hold the lock, or wait throws IllegalMonitorStateException; it may also
      // wake without a notify, so callers recheck their condition.
      lock.wait(millis);
    } catch (InterruptedException e) {
      // The interrupt flag is set again so code further up still sees it.
      Thread.currentThread().interrupt();
      throw new RuntimeException("Interrupted while waiting.", e);
    }
  }

  /** Waits on the lock (held by the caller) until notified. */
  public static void untimedWait(Object lock) {
    // A timeout of 0 makes wait block until notified, with no limit.
    timedWait(lock, 0);
  }

  /** The absolute form of a file path, relative paths taken from the working directory. */
  public static String getFullPath(String path) {
    return new java.io.File(path).getAbsolutePath();
  }

  /** The error's message, or its class name when it has none. */
  public static String getErrorMessage(Throwable error) {
    return error.getMessage() != null ? error.getMessage() : error.getClass().getName();
  }

  /** Reads the stream to its end and closes it. */
  public static byte[] readAllBytes(java.io.InputStream stream) throws ProviderException {
    // try-with-resources closes the stream on failure too; the whole content is held in memory.
    try (java.io.InputStream input = stream) {
      return input.readAllBytes();
    } catch (java.io.IOException e) {
      throw new ProviderException("rsb", getErrorMessage(e), e);
    }
  }

  /** The decimal that DataValue reads for text that is not a number. */
  public static final java.math.BigDecimal DEFAULT_DECIMAL = java.math.BigDecimal.ZERO;

  public static boolean isBlank(String value) {
    return value == null || value.trim().isEmpty();
  }

  /** true for "true", "yes", "on" or "1", false for "false", "no", "off" or "0", else the default. */
  public static boolean parseBoolean(String text, boolean defaultValue) {
    // Blank text and unknown words alike give the default: "maybe" does.
    if (isBlank(text)) {
      return defaultValue;
    }
    String value = text.trim().toLowerCase();
    if (value.equals("true") || value.equals("yes") || value.equals("on") || value.equals("1")) {
      return true;
    }
    if (value.equals("false") || value.equals("no") || value.equals("off") || value.equals("0")) {
      return false;
    }
    return defaultValue;
  }

  /** The number in the text read in the locale (null: plain Java syntax), or the default when the text is empty. */
  public static java.math.BigDecimal parseDecimal(String text, java.math.BigDecimal defaultValue, java.util.Locale locale) throws java.text.ParseException {
    if (isBlank(text)) {
      return defaultValue;
    }
    try {
      // "1.5" is read as plain syntax first, so it is 1.5 whatever decimal mark the locale uses.
      return new java.math.BigDecimal(text.trim());
    } catch (NumberFormatException e) {
      // With no locale, US marks apply: "1,234.5" gives 1234.5.
      java.text.DecimalFormat format = (java.text.DecimalFormat) java.text.NumberFormat.getNumberInstance(locale == null ? java.util.Locale.US : locale);
      // BigDecimal parsing keeps every digit instead of rounding through double.
      format.setParseBigDecimal(true);
      java.text.ParsePosition position = new java.text.ParsePosition(0);
      Number number = format.parse(text.trim(), position);
      // All the text must be read: "12abc" fails rather than giving 12; the error offset is -1
      // when a number was read but text followed.
      if (number == null || position.getIndex() != text.trim().length()) {
        throw new java.text.ParseException("'" + text + "' is not a number.", position.getErrorIndex());
      }
      return (java.math.BigDecimal) number;
    }
  }

  public static int parseInt(String text, int defaultValue, java.util.Locale locale) throws java.text.ParseException {
    // intValue drops the fraction and wraps on overflow: "2.9" gives 2, "3000000000" gives
    // -1294967296.
    return isBlank(text) ? defaultValue : parseDecimal(text, null, locale).intValue();
  }

  public static long parseLong(String text, long defaultValue, java.util.Locale locale) throws java.text.ParseException {
    return isBlank(text) ? defaultValue : parseDecimal(text, null, locale).longValue();
  }

  public static double parseDouble(String text, double defaultValue, java.util.Locale locale) throws java.text.ParseException {
    // Digits beyond double precision are rounded.
    return isBlank(text) ? defaultValue : parseDecimal(text, null, locale).doubleValue();
  }

  public static float parseFloat(String text, float defaultValue, java.util.Locale locale) throws java.text.ParseException {
    return isBlank(text) ? defaultValue : parseDecimal(text, null, locale).floatValue();
  }

  /** The files that the context reads and writes: the local disk. */
  public static LocalFileSystem getFileSystem(ServiceContext context) {
    // The context is not read; each call returns a new local file system.
    return new LocalFileSystem();
  }

  public static boolean isEmpty(String value) {
    return isNullOrEmpty(value);
  }

  /** The first value that is not null or empty, or the last one. */
  public static String coalesce(String value, String fallback) {
    // The fallback is returned even when it is itself empty or null.
    return defaultIfEmpty(value, fallback);
  }

  /** The text with &, <, >, " and ' written as HTML entities; null gives "". */
  public static String htmlEncode(String text) {
    if (text == null) {
      return "";
    }
    StringBuilder result = new StringBuilder();
    // Each character is handled once, so text already encoded is encoded again: "&amp;" becomes
    // "&amp;amp;".
    for (char c : text.toCharArray()) {
      switch (c) {
        case '&': result.append("&amp;"); break;
        case '<': result.append("&lt;"); break;
        case '>': result.append("&gt;"); break;
        case '"': result.append("&quot;"); break;
        case '\'': result.append("&#39;"); break;
        default: result.append(c);
      }
    }
    return result.toString();
  }

  public static boolean exists(java.io.File file) {
    return file != null && file.exists();
  }

  /** Whether the text holds the part, compared without case; false when either is null. */
  public static boolean containsIgnoreCase(String text, String part) {
    return contains(text, part, true);
  }

  /** Whether the text holds the part (compared without case when ignoreCase is set); false when either is null. */
  public static boolean contains(String text, String part, boolean ignoreCase) {
    if (text == null || part == null) return false;
    return ignoreCase ? text.toLowerCase().contains(part.toLowerCase()) : text.contains(part);
  }

  /** Copies every value of one settings item into another; with overwrite unset, names already set stay. */
  public static void copySettings(ConnectionSettings from, ConnectionSettings to, boolean overwrite) {
    // A null source copies nothing; the target must not be null.
    if (from == null) return;
    for (String name : from.getNames()) {
      if (overwrite || !to.contains(name)) to.set(name, from.getObject(name));
    }
  }

  /** The bytes as UTF-8 text. */
  public static String decode(byte[] data) throws ProviderException {
    // null stays null; invalid UTF-8 bytes become replacement characters.
    return data == null ? null : new String(data, java.nio.charset.StandardCharsets.UTF_8);
  }

  /** The value, or the fallback when the value is null or empty. */
  public static String defaultIfEmpty(String value, String fallback) {
    return isNullOrEmpty(value) ? fallback : value;
  }

  /** The pattern with {0}, {1}, ... replaced by the arguments' text. */
  public static String format(String pattern, Object... args) {
    for (int index = 0; index < args.length; index++) {
      // Arguments are substituted in index order, so one holding "{1}" is itself replaced:
      // format("{0}-{1}", "{1}", "x") gives "x-x". A placeholder without an argument stays.
      pattern = pattern.replace("{" + index + "}", String.valueOf(args[index]));
    }
    return pattern;
  }

  /** The charset a Content-Type value names ("application/json; charset=ISO-8859-1"), or null. */
  public static String getCharset(String contentType) {
    if (contentType == null) return null;
    for (String part : contentType.split(";")) {
      String p = part.trim();
      // The parameter name matches in any case, and quotes are dropped: charset="UTF-8" gives
      // UTF-8.
      if (p.toLowerCase().startsWith("charset=")) return p.substring(8).replace("\"", "").trim();
    }
    return null;
  }

  /** The text split at each occurrence of the separator (not a pattern), every part trimmed; none for empty text. */
  public static String[] split(String text, String separator) {
    if (text == null || text.isEmpty()) return new String[0];
    // The separator is quoted, so "." or "|" split literally; -1 keeps trailing empty parts:
    // "a,b," gives "a", "b", "".
    String[] parts = text.split(java.util.regex.Pattern.quote(separator), -1);
    for (int index = 0; index < parts.length; index++) parts[index] = parts[index].trim();
    return parts;
  }

  /** The text read as a boolean, as parseBoolean does. */
  public static boolean toBoolean(String text, boolean defaultValue) {
    return parseBoolean(text, defaultValue);
  }

  /** The text encoded for a URL's query or path (UTF-8; a space as %20). */
  public static String urlEncode(String text) {
    // URLEncoder writes a space as "+", which is turned into %20; a literal plus was already %2B,
    // so it is untouched.
    return java.net.URLEncoder.encode(text == null ? "" : text, java.nio.charset.StandardCharsets.UTF_8).replace("+", "%20");
  }

  /** The text in lower case; null stays null. */
  public static String lower(String text) {
    return text == null ? null : text.toLowerCase();
  }

  /** The text in lower case; null stays null (as lower). */
  public static String toLowerCase(String text) {
    return lower(text);
  }

  /** A table or column name as the provider's tables key it: trimmed and in lower case. */
  public static String normalize(String name) {
    // Unlike normalizeKey, null stays null here.
    return name == null ? null : name.trim().toLowerCase();
  }

  /** A table or column name as the provider's tables key it (as normalize). */
  public static String normalizeName(String name) {
    return normalize(name);
  }

  /** The value, or the fallback when the value is null or empty (as defaultIfEmpty). */
  public static String ifEmpty(String value, String fallback) {
    return defaultIfEmpty(value, fallback);
  }

  /** Whether two texts are equal without case (both null counts as equal). */
  public static boolean equalsText(String a, String b) {
    return equalsIgnoreCase(a, b);
  }

  /** Whether the list holds the value, compared without case; false for a null list or value. */
  public static boolean inList(String[] list, String value) {
    return contains(list, value, true);
  }

  /** Whether the list holds the value, compared without case (as inList). */
  public static boolean isOneOf(String[] list, String value) {
    return contains(list, value, true);
  }

  /** Whether the list holds the value, compared without case (as inList). */
  public static boolean containsIgnoreCase(String[] list, String value) {
    return contains(list, value, true);
  }

  /** Whether the list holds the value, compared with case. */
  public static boolean contains(String[] list, String value) {
    return contains(list, value, false);
  }

  /** Whether the list holds the value (compared without case when ignoreCase is set); false for a null list or value. */
  public static boolean contains(String[] list, String value, boolean ignoreCase) {
    if (list == null || value == null) return false;
    for (String item : list) {
      // A null item never matches, since equals against null is false.
      if (ignoreCase ? value.equalsIgnoreCase(item) : value.equals(item)) return true;
    }
    return false;
  }

  /** Whether the text starts with the prefix (compared without case when ignoreCase is set); false when either is null. */
  public static boolean startsWith(String text, String prefix, boolean ignoreCase) {
    if (text == null || prefix == null) return false;
    // A prefix longer than the text gives false, not an exception.
    return text.regionMatches(ignoreCase, 0, prefix, 0, prefix.length());
  }

  /** The message of an error, or its class name when it has none. */
  public static String messageOf(Throwable error) {
    return getErrorMessage(error);
  }

  /** The name a path stands for: its last step without an index or attribute mark ("items/ItemPrice[0]" gives "ItemPrice"). */
  public static String xpathToName(String path) {
    if (path == null) return null;
    String name = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
    // Every "@" goes, not only a leading one; only one trailing slash is removed first, so "a/b/"
    // gives "b".
    name = name.substring(name.lastIndexOf('/') + 1).replace("@", "");
    int bracket = name.indexOf('[');
    return bracket >= 0 ? name.substring(0, bracket) : name;
  }

  /** The text split at the separator, each part trimmed when trim is set; empty parts are dropped; none for empty text. */
  public static String[] split(String text, boolean trim, String separator) {
    java.util.List<String> parts = new java.util.ArrayList<String>();
    if (text == null || text.isEmpty()) return new String[0];
    // With trim unset, a part of spaces is kept: "a, ,b" gives "a", " ", "b".
    for (String part : text.split(java.util.regex.Pattern.quote(separator), -1)) {
      String value = trim ? part.trim() : part;
      if (!value.isEmpty()) parts.add(value);
    }
    return parts.toArray(new String[0]);
  }

  /** The values of a delimited text (as split with trim and separator). */
  public static String[] splitValues(String text, boolean trim, String separator) {
    return split(text, trim, separator);
  }

  /** Sets each name to its default value in the settings where the name holds no value yet. */
  public static void applyDefaults(ConnectionSettings settings, String[] names, String[] values) {
    // Stops at the shorter array; an empty value counts as unset and is replaced too.
    for (int index = 0; index < names.length && index < values.length; index++) {
      if (isNullOrEmpty(settings.get(names[index]))) settings.set(names[index], values[index]);
    }
  }

  /** The sort direction a service reads for an ORDER BY column: "desc" or "asc" (upper case when upperCase is set). */
  public static String sortValue(OrderByColumn order, boolean upperCase) {
    String value = order.isDescending() ? "desc" : "asc";
    return upperCase ? value.toUpperCase() : value;
  }
  /** Whether the two texts are equal, compared without case (both null counts as equal). */
  public static boolean textEquals(String a, String b) {
    return equalsIgnoreCase(a, b);
  }

  /** The name as a lookup key: trimmed and in lower case. */
  public static String normalizeKey(String name) {
    // null gives "" here, unlike normalize.
    return name == null ? "" : name.trim().toLowerCase();
  }

  /** Copies the values of from into to; a value already in to is replaced only when overwrite is set (as copySettings). */
  public static void copyInto(ConnectionSettings from, ConnectionSettings to, boolean overwrite) {
    copySettings(from, to, overwrite);
  }

  public static String longToString(long value) {
    return Long.toString(value);
  }

  /** A header value without line breaks (which would end the header); null gives "". */
  public static String sanitizeHeader(String value) {
    // Line breaks are removed, not replaced: "a\r\nb" gives "ab".
    return value == null ? "" : value.replace("\r", "").replace("\n", "");
  }

  /** The text without leading and trailing white space; null stays null. */
  public static String trimValue(String value) {
    return value == null ? null : value.trim();
  }

  /** The message of an error (its class name when it has none). */
  public static String exceptionMessage(Throwable error) {
    return getErrorMessage(error);
  }

  /** The pattern with {0} replaced by the argument. */
  public static String formatMessage(String pattern, String argument) {
    return format(pattern, argument);
  }

  /** A JSON value as text: a string as it is, another value written as JSON, null as "" (or null when nullAsEmpty is false). */
  public static String asText(Object value, boolean nullAsEmpty) {
    if (value == null) return nullAsEmpty ? "" : null;
    // A JSON string gives its text without quotes, and objects and arrays give JSON text. A JSON
    // null node is not Java null and gives "null".
    return value instanceof com.fasterxml.jackson.databind.JsonNode
        ? (((com.fasterxml.jackson.databind.JsonNode) value).isValueNode() ? ((com.fasterxml.jackson.databind.JsonNode) value).asText() : value.toString())
        : value.toString();
  }

  /**
   * The pattern with {0}, {1}, ... replaced by the arguments' text; with quote set, each argument has its single
   * quotes doubled, so it stays one SQL string literal where the pattern quotes it.
   */
  public static String formatQuery(String pattern, boolean quote, Object[] args) {
    Object[] values = new Object[args.length];
    for (int index = 0; index < args.length; index++) {
      // Only single quotes are doubled: O'Brien becomes O''Brien. A null argument stays null, and
      // format writes it as "null".
      values[index] = quote && args[index] != null ? String.valueOf(args[index]).replace("'", "''") : args[index];
    }
    return format(pattern, values);
  }

  /** Waits up to the given milliseconds on the object (taking its lock), or until it is notified. */
  public static void waitOn(Object lock, int millis) {
    // Unlike timedWait, this takes the lock itself.
    synchronized (lock) {
      timedWait(lock, millis);
    }
  }

  /** The name as the key of an option table (lower case, trimmed). */
  public static String toKey(String name) {
    return normalizeKey(name);
  }

  public static String intToString(int value) {
    return Integer.toString(value);
  }

  /** The keys of the map, in its order. */
  public static java.util.Enumeration keysOf(java.util.Map map) {
    // A copy of the keys, so the map may change while the enumeration is read.
    return java.util.Collections.enumeration(new java.util.ArrayList(map.keySet()));
  }

  /** The value, or the fallback when the value is null or empty (as defaultIfEmpty). */
  public static String getOrDefault(String value, String fallback) {
    return defaultIfEmpty(value, fallback);
  }

  /** The text as a boolean (as toBoolean). */
  public static boolean getBoolean(String text, boolean defaultValue) {
    return toBoolean(text, defaultValue);
  }

  /** The text as a whole number, or the default (as parseInt). */
  public static int getInt(String text, int defaultValue) {
    return parseInt(text, defaultValue);
  }

  /** Copies the values of from into to (as copySettings). */
  public static void copyParams(ConnectionSettings from, ConnectionSettings to, boolean overwrite) {
    copySettings(from, to, overwrite);
  }

  /** The message of an error (as getErrorMessage). */
  public static String errorMessage(Throwable error) {
    return getErrorMessage(error);
  }

  /** The whole number in the text, or the default (as parseInt). */
  public static int toInt(String text, int defaultValue) {
    return parseInt(text, defaultValue);
  }

  /** The Java system property, or the default when it is not set. */
  public static String getSystemProperty(String name, String defaultValue) {
    return getSetting(name, defaultValue);
  }

  /** Whether the two texts are equal, compared with case; null equals only null. */
  public static boolean isEqual(String a, String b) {
    return a == null ? b == null : a.equals(b);
  }

  /** Whether the list holds the value (compared without case when ignoreCase is set), as contains. */
  public static boolean matchesAny(String[] list, String value, boolean ignoreCase) {
    return contains(list, value, ignoreCase);
  }

  /** The text without the suffix when it ends with it ("ShipmentList" gives "Shipment"); else the text. */
  public static String removeSuffix(String text, String suffix) {
    return text != null && suffix != null && text.endsWith(suffix) ? text.substring(0, text.length() - suffix.length()) : text;
  }

  /** The value, or the fallback when the value is null or empty (as defaultIfEmpty). */
  public static String valueOrDefault(String value, String fallback) {
    return defaultIfEmpty(value, fallback);
  }

  /** Adds the values to the list. */
  public static void addAll(java.util.List<String> list, String[] values) {
    // A null array adds nothing.
    if (values != null) java.util.Collections.addAll(list, values);
  }

  /** "true" or "false". */
  public static String valueToString(boolean value) {
    return value ? "true" : "false";
  }

  /** The text split at each occurrence of the character, every part trimmed (as split with a text separator). */
  public static String[] split(String text, char separator) {
    return split(text, String.valueOf(separator));
  }

  /** The number the text holds, or 0 when it holds none. */
  public static int parseInt(String text) {
    return parseInt(text, 0);
  }

  /** The error's message with its kind, for the log. */
  public static String toText(Throwable error) {
    // The simple class name comes first, without its package.
    return error == null ? "" : error.getClass().getSimpleName() + ": " + getErrorMessage(error);
  }

  /** Whether the text ends with the suffix (compared without case when ignoreCase is set); null never does. */
  public static boolean endsWith(String text, String suffix, boolean ignoreCase) {
    if (text == null || suffix == null) return false;
    return ignoreCase ? text.toLowerCase().endsWith(suffix.toLowerCase()) : text.endsWith(suffix);
  }

  /** Reads the stream to its end (as readAllBytes). */
  public static byte[] readAll(java.io.InputStream stream) throws ProviderException {
    return readAllBytes(stream);
  }

  public static String formatInt(int value) {
    return intToString(value);
  }

  /** The text with every occurrence of the part replaced; null stays null. */
  public static String replace(String text, String part, String replacement) {
    return text == null ? null : text.replace(part, replacement);
  }

  /** The values' text joined with the separator. */
  public static String join(String separator, java.util.List values) {
    StringBuilder text = new StringBuilder();
    // A null value is written as "null".
    for (Object value : values) text.append(text.length() > 0 ? separator : "").append(value);
    return text.toString();
  }

  /** The items of a comma list, trimmed, empty ones left out. */
  public static String[] splitList(String list) {
    return split(list, true, ",");
  }

  /** A sorted copy of the values in the comparator's order. */
  public static Object[] sort(Object[] values, java.util.Comparator comparator) {
    // The caller's array stays unsorted; equal elements keep their order, as Arrays.sort on
    // objects is stable.
    Object[] sorted = values.clone();
    java.util.Arrays.sort(sorted, comparator);
    return sorted;
  }

  /** Whether the list holds the value (compared without case when ignoreCase is set); a null value is in no list. */
  public static boolean containsAny(String[] list, String value, boolean ignoreCase) {
    return contains(list, value, ignoreCase);
  }

  /** Whether the list holds the value, compared without case. */
  public static boolean containsAny(String[] list, String value) {
    return contains(list, value, true);
  }

  /** "true" or "false". */
  public static String boolToString(boolean value) {
    return valueToString(value);
  }

  /** Waits on the object for that many milliseconds (as waitOn). */
  public static void waitFor(Object lock, int millis) {
    waitOn(lock, millis);
  }

  /** Whether the text is a whole number of digits ("0", "12"). */
  public static boolean isNumeric(String text) {
    // ASCII digits only: "-1", "1.5" and "" give false.
    return text != null && text.matches("\\d+");
  }

  /** The number as an object. */
  public static Object toObject(int value) {
    return Integer.valueOf(value);
  }

  /** The text in lower case and trimmed, or the default when it is empty (a column's kind: "data", "input" ...). */
  public static String normalizeOrDefault(String value, String defaultValue) {
    // The default comes back as passed, not normalized.
    return isBlank(value) ? defaultValue : normalize(value);
  }

  /** The value as text ("true", "false" for a Boolean); null stays null. */
  public static String asString(Object value) {
    return value == null ? null : value.toString();
  }

  /** Whether the text contains the part, compared without case; null text contains nothing. */
  public static boolean contains(String text, String part) {
    // Ignores case, unlike contains(String[], String), which compares with case.
    return contains(text, part, true);
  }
}
