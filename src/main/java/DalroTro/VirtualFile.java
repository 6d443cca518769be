package DalroTro;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

// A virtual file of the file transfer: name, date, time, reserved field, destination, originator, user data.
class VirtualFile {
  private final String name;
  private final String date;
  private final String time;
  private final String reserved;
  private final String destination;
  private final String originator;
  private final byte[] userData;

  public VirtualFile(String name, String date, String time, String reserved, String destination, String originator, byte[] userData) {
    this.name = name;
    this.date = date;
    this.time = time;
    this.reserved = reserved;
    this.destination = destination;
    this.originator = originator;
    this.userData = userData;
  }

  public String getName() {
    return name;
  }

  public String getDate() {
    return date;
  }

  public String getTime() {
    return time;
  }

  public String getReserved() {
    return reserved;
  }

  public String getDestination() {
    return destination;
  }

  public String getOriginator() {
    return originator;
  }

  public byte[] getUserData() {
    return userData;
  }

  /**
   * The date (YYMMDD, taken as 20YY, or CCYYMMDD) and time (HHMMSS, or HHMMSS and four digits of ten-thousandths of a
   * second) in the pattern of DateTimeFormatter, e.g. "yyyy-MM-dd HH:mm:ss"; empty when no date is set.
   */
  public static String formatTimestamp(String date, String time, String format) {
    if (date == null || date.trim().isEmpty()) {
      return "";
    }
    // Six digits get the century 20 prepended: "240315" is read as 20240315. Any other length must
    // already be CCYYMMDD, or parsing throws.
    LocalDate day = LocalDate.parse(date.length() == 6 ? "20" + date : date, DateTimeFormatter.BASIC_ISO_DATE);
    // When a date is set, the time must hold at least six digits. The four extra digits are
    // ten-thousandths scaled to nanoseconds: "1230451234" gives 12:30:45 and 1234 * 100000 =
    // 123,400,000 ns.
    LocalTime clock = LocalTime.of(Integer.parseInt(time.substring(0, 2)), Integer.parseInt(time.substring(2, 4)),
        Integer.parseInt(time.substring(4, 6)), time.length() >= 10 ? Integer.parseInt(time.substring(6, 10)) * 100000 : 0);
    return LocalDateTime.of(day, clock).format(DateTimeFormatter.ofPattern(format));
  }
}
