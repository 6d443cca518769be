/*
 * Encodes an ASN.1 UTCTime element (tag 0x17) whose contents setToNow fills with the current time
 * in UTC.
 */
package DalroTro;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

// The ASN.1 UTCTime (YYMMDDHHMMSSZ, in UTC).
class Asn1Time extends Asn1Object {
  public Asn1Time() {
    this.tag = 0x17;
  }

  public void setToNow() {
    // The pattern gives twelve digits and a 'Z', thirteen characters, with only a two-digit year,
    // as UTCTime requires.
    contents = ByteUtils.stringToBytes(ZonedDateTime.now(ZoneOffset.UTC).format(DateTimeFormatter.ofPattern("yyMMddHHmmss'Z'")));
  }
}
