package DalroTro;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;

// A point in time with the zone it is shown in and how it was written (0 date and time, 1 date
// only, 2 custom): the date value of DataValue and of the request code.
public class DateTime {
  private Instant instant;
  /**
   * Shown in UTC unless parse found an offset or setZone changes it.
   */
  private ZoneId zone = ZoneOffset.UTC;
  /**
   * 0 unless set to 1 (date only); toString prints the date alone only for 1.
   */
  private int formatIndex;

  public DateTime(Instant instant) {
    this.instant = instant;
  }

  public DateTime(int year, int month, int day) {
    // Midnight UTC of that day, with formatIndex 1 so toString gives "yyyy-MM-dd" alone.
    this(LocalDate.of(year, month, day).atStartOfDay(ZoneOffset.UTC).toInstant());
    this.formatIndex = 1;
  }

  public static DateTime now() {
    return new DateTime(Instant.now());
  }

  /**
   * Reads ISO-8601 text: with an offset, without one (taken as UTC), with a space for the 'T', or a
   * date alone.
   */
  public static DateTime parse(String text) throws ProviderException {
    // Null becomes "", which no branch can parse, so it ends in the rsb:date error.
    String value = text == null ? "" : text.trim();
    try {
      // Exactly ten characters is read as a date alone; any other ten-character text fails here
      // and gets the same error.
      if (value.length() == 10) {
        DateTime date = new DateTime(LocalDate.parse(value).atStartOfDay(ZoneOffset.UTC).toInstant());
        date.formatIndex = 1;
        return date;
      }
      // java.time wants the 'T' and a colon in the offset: a trailing "+0530" becomes "+05:30".
      String iso = value.replace(' ', 'T').replaceAll("([+-]\\d{2})(\\d{2})$", "$1:$2");
      try {
        OffsetDateTime withOffset = OffsetDateTime.parse(iso);
        DateTime date = new DateTime(withOffset.toInstant());
        // Keeps the written offset, so format shows the time as it was written, not in UTC.
        date.zone = withOffset.getOffset();
        return date;
      } catch (DateTimeParseException e) {
        // No offset means UTC; if this parse fails too, its exception reaches the outer catch.
        return new DateTime(LocalDateTime.parse(iso).toInstant(ZoneOffset.UTC));
      }
    } catch (DateTimeParseException e) {
      throw new ProviderException("rsb:date", "'" + text + "' is not a valid date.");
    }
  }

  /** Formats with a java.time pattern; "fff" (fractions) and "zzz" (the offset) are read as well. */
  public String format(String pattern) {
    // "fff" becomes milliseconds and "zzz" the offset with a colon (Z at zero). The replace also
    // hits those letters inside quoted text.
    String javaPattern = pattern.replace("fff", "SSS").replace("zzz", "XXX");
    return DateTimeFormatter.ofPattern(javaPattern).format(instant.atZone(zone));
  }

  public int getFormatIndex() {
    return formatIndex;
  }

  /** The instant, for a copy made with new DateTime(snapshot). */
  public Instant snapshot() {
    return instant;
  }

  public ZoneId getZone() {
    return zone;
  }

  public void setZone(ZoneId zone) {
    this.zone = zone;
  }

  public long getMillis() {
    return instant.toEpochMilli();
  }

  @Override
  public String toString() {
    // In UTC the offset prints as Z, otherwise as, for example, +05:30.
    return formatIndex == 1 ? format("yyyy-MM-dd") : format("yyyy-MM-dd'T'HH:mm:ss.fffzzz");
  }

  public void addSeconds(long seconds) {
    instant = instant.plusSeconds(seconds);
  }

  public void addMinutes(long minutes) {
    instant = instant.plusSeconds(minutes * 60);
  }

  /** Negative, zero or positive as this point is before, at or after the other. */
  public int compareTo(DateTime other) {
    return instant.compareTo(other.instant);
  }

  /** The current time (as now). */
  public static DateTime create() {
    return now();
  }

  /** Reads the text as parse does; the flags of the caller (local time, assume UTC) are kept for its callers: text without an offset is UTC. */
  public static DateTime parseLenient(String text, boolean local, boolean assumeUniversal) throws ProviderException {
    return parse(text);
  }

  /** A copy shown in UTC. */
  public DateTime toUniversal() {
    // The instant and format index stay; only the zone it is shown in changes.
    DateTime copy = (DateTime) clone();
    copy.zone = ZoneOffset.UTC;
    return copy;
  }

  /** Moves the time by the seconds. */
  public void add(long seconds) {
    addSeconds(seconds);
  }

  /** Moves the time by whole seconds across a filter bound: 1 turns an exclusive bound into an inclusive one and back. */
  public void shiftBoundary(int seconds) {
    addSeconds(seconds);
  }

  public void addDays(int days) {
    // Days count in the zone, so across a daylight-saving change in a region zone a day may be 23
    // or 25 hours. In UTC or a fixed offset it is always 24.
    instant = instant.atZone(zone).plusDays(days).toInstant();
  }

  public void addYears(int years) {
    // A 29th of February moves to the 28th when the target year is not a leap year.
    instant = instant.atZone(zone).plusYears(years).toInstant();
  }

  /** The time as milliseconds since 1970, for ordering. */
  public long getTicks() {
    return instant.toEpochMilli();
  }

  @Override
  public Object clone() {
    // Instant is immutable, so sharing it is enough; zone and format index are copied so the copy
    // prints the same.
    DateTime copy = new DateTime(instant);
    copy.zone = zone;
    copy.formatIndex = formatIndex;
    return copy;
  }

  /** The clock: the time now. */
  public static DateTime getInstance() {
    return now();
  }

  /** The milliseconds since 1970 at this moment of the clock. */
  public long currentMillis() {
    // The system clock, not this object's instant.
    return System.currentTimeMillis();
  }

  /** As parseLenient. */
  public static DateTime parse(String text, boolean local, boolean assumeUniversal) throws ProviderException {
    return parseLenient(text, local, assumeUniversal);
  }

  /** As toUniversal: the same instant in UTC. */
  public DateTime toUtc() {
    return toUniversal();
  }
}
