package DalroTro;

// The patterns a DataValue formats its date values with: date-time, date-only and a custom one.
public class DateFormatSpec {
  public final String defaultPattern;
  public final String dateOnlyPattern;
  public final String customPattern;
  public final String timeZone;

  /**
   * Each value is stored as given, null included; nothing here checks the patterns or the zone.
   */
  public DateFormatSpec(String defaultPattern, String dateOnlyPattern, String customPattern, String timeZone) {
    this.defaultPattern = defaultPattern;
    this.dateOnlyPattern = dateOnlyPattern;
    this.customPattern = customPattern;
    this.timeZone = timeZone;
  }
}
