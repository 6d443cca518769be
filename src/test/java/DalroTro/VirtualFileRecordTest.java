/*
 * Tests VirtualFileRecord by writing with RecordWriter and parsing the bytes back. It covers the
 * 'E' and 'N' (reason) records, timestamp widths at levels 1 and 3, the user data and header
 * blocks, and CMS signatures from RSA and EC certificates, checked with Bouncy Castle. It also
 * checks resending stored blocks, the reason setters that keep a first value, and the error codes
 * 10193 and 10203.
 */
package DalroTro;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.junit.jupiter.api.Test;

class VirtualFileRecordTest {
  /**
   * Eight bytes; withBlocks writes this length as the low byte of a two-byte prefix.
   */
  static final byte[] USER_DATA = "order 42".getBytes(StandardCharsets.US_ASCII);

  static VirtualFileRecord record(String date, String time) {
    VirtualFileRecord record = new VirtualFileRecord();
    record.copyFrom(new VirtualFile("INVOICES.TXT", date, time, "", "ODETTE-DEST", "ODETTE-ORIG", USER_DATA));
    return record;
  }

  /** Checks that the signed bytes verify with the certificate and carry the record's header bytes. */
  static void assertSignedBy(X509Cert signer, VirtualFileRecord parsed) throws Exception {
    CMSSignedData signed = new CMSSignedData(parsed.getUserHeaders());
    // Only the first signer is checked.
    SignerInformation info = signed.getSignerInfos().getSigners().iterator().next();
    assertTrue(info.verify(new JcaSimpleSignerInfoVerifierBuilder().build(signer.getCertificate())));
    // The signed content must equal the record's level 3 header bytes, so the signature covers the
    // header fields.
    assertArrayEquals(parsed.buildHeaderBytes(3), (byte[]) signed.getSignedContent().getContent());
  }

  @Test
  void endToEndAndNegativeResponseRecordsSignedAtLevel3() throws Exception {
    X509Cert rsa = CmsEncryptingStreamTest.certificate("RSA", "Sender"), ec = CmsEncryptingStreamTest.certificate("EC", "Sender");
    RecordWriter writer = new RecordWriter(true);
    // At level 3 the time has ten digits: "1345301234" is 13:45:30 plus 1234, read back below with
    // the pattern SSSS.
    record("20261212", "1345301234").writeRecord(writer, 3, rsa, null, false);
    byte[] bytes = writer.toByteArray();
    assertEquals('E', bytes[0]);
    VirtualFileRecord parsed = new VirtualFileRecord();
    parsed.parseRecord(bytes, 0, 3);
    assertEquals("INVOICES.TXT", parsed.getFileName());
    assertEquals("ODETTE-DEST", parsed.getDestination());
    assertEquals("ODETTE-ORIG", parsed.getOriginator());
    assertEquals("2026-12-12 13:45:30.1234", parsed.getTimestamp("yyyy-MM-dd HH:mm:ss.SSSS"));
    assertEquals("order 42", parsed.getUserDataText());
    assertSignedBy(rsa, parsed);

    VirtualFileRecord negative = record("20261212", "1345301234");
    negative.setReasonCode(3);
    negative.setReasonText("Zugriff verweigert: Größe");
    writer = new RecordWriter(true);
    negative.writeReasonRecord(writer, 3, ec, null, false);
    VirtualFileRecord parsedNegative = new VirtualFileRecord();
    parsedNegative.parseReasonRecord(writer.toByteArray(), 0, 3);
    assertEquals('N', writer.toByteArray()[0]);
    assertEquals(3, parsedNegative.getReasonCode());
    // The umlauts and ß in the reason text come back unchanged.
    assertEquals("Zugriff verweigert: Größe", parsedNegative.getReasonText());
    // An empty creator is sent as the originator.
    assertEquals("ODETTE-ORIG", parsedNegative.getCreator());
    assertSignedBy(ec, parsedNegative);
  }

  @Test
  void levelsWidthsAndBlocks() {
    // Level 1: six-digit date and time, and no blocks.
    RecordWriter writer = new RecordWriter(true);
    VirtualFileRecord old = record("261212", "134530");
    old.writeRecord(writer, 1, null, null, false);
    // Level 1 takes the six-digit date "261212" and time "134530". The record is 106 bytes, and
    // writing at this level leaves the record with no user data.
    assertEquals(106, writer.toByteArray().length);
    assertEquals(0, old.getUserData().length);
    VirtualFileRecord parsed = new VirtualFileRecord();
    parsed.parseRecord(writer.toByteArray(), 0, 1);
    // The two-digit year 26 is read as 2026.
    assertEquals("12.12.2026 13:45", parsed.getTimestamp("dd.MM.yyyy HH:mm"));
    // A record with no date gives an empty string, not an exception.
    assertEquals("", new VirtualFileRecord().getTimestamp("yyyy"));
    // A level 1 reason record reads back at the level 1 widths.
    old.setReasonCode(3);
    old.setReasonText("denied");
    writer = new RecordWriter(true);
    old.writeReasonRecord(writer, 1, null, null, false);
    parsed.parseReasonRecord(writer.toByteArray(), 0, 1);
    assertEquals("12.12.2026 13:45|ODETTE-DEST|ODETTE-ORIG|3|denied", parsed.getTimestamp("dd.MM.yyyy HH:mm") + "|"
        + parsed.getDestination() + "|" + parsed.getCreator() + "|" + parsed.getReasonCode() + "|" + parsed.getReasonText());
    // Level 3 without a certificate: two empty blocks.
    writer = new RecordWriter(true);
    record("20261212", "1345300000").writeRecord(writer, 3, null, null, false);
    assertEquals(110, writer.toByteArray().length);
    // Relaying resends the stored user data and headers unchanged.
    VirtualFileRecord relay = record("20261212", "1345300000");
    // Parsing withBlocks' bytes loads "order 42" and "HDR" into the relay record.
    relay.parseRecord(withBlocks(relay), 0, 3);
    writer = new RecordWriter(true);
    // The last argument true writes the stored blocks instead of rebuilding them.
    relay.writeRecord(writer, 3, null, null, true);
    VirtualFileRecord again = new VirtualFileRecord();
    again.parseRecord(writer.toByteArray(), 0, 3);
    assertEquals("order 42", again.getUserDataText());
    assertEquals("HDR", again.getUserHeadersText());
  }

  @Test
  void signedRecordsWithEmptyUserDataKeepTheirBlocks() throws Exception {
    X509Cert rsa = CmsEncryptingStreamTest.certificate("RSA", "Sender");
    VirtualFileRecord record = new VirtualFileRecord();
    record.copyFrom(new VirtualFile("EMPTY.TXT", "20261212", "1345300000", "", "D", "O", new byte[0]));
    RecordWriter writer = new RecordWriter(true);
    // Both the start record and the reason record stay verifiable when the user data is empty.
    record.writeRecord(writer, 3, rsa, null, false);
    VirtualFileRecord parsed = new VirtualFileRecord();
    parsed.parseRecord(writer.toByteArray(), 0, 3);
    assertSignedBy(rsa, parsed);
    record.setReasonCode(3);
    record.setReasonText("none");
    writer = new RecordWriter(true);
    record.writeReasonRecord(writer, 3, rsa, null, false);
    parsed.parseReasonRecord(writer.toByteArray(), 0, 3);
    assertSignedBy(rsa, parsed);
  }

  /**
   * Writes a level 2 record, then appends two blocks, each with a two-byte length (high byte
   * first): {0, 8} with "order 42", then {0, 3} with "HDR". The result is parsed as level 3.
   */
  static byte[] withBlocks(VirtualFileRecord record) {
    RecordWriter writer = new RecordWriter(true);
    record.writeRecord(writer, 2, null, null, false);
    writer.writeBytes(new byte[] {0, (byte) USER_DATA.length});
    writer.writeBytes(USER_DATA);
    writer.writeBytes(new byte[] {0, 3, 'H', 'D', 'R'});
    return writer.toByteArray();
  }

  @Test
  void fieldRulesAndReasonDefaults() {
    VirtualFileRecord record = new VirtualFileRecord();
    record.copyFrom(new VirtualFile("A-NAME-LONGER-THAN-26-CHARACTERS", "20261212", "1345300000", "", "D", "O", new byte[0]));
    // The 32-character name is longer than its field, so writing fails with 10193.
    assertEquals(10193, assertThrows(CryptoException.class, () -> record.writeRecord(new RecordWriter(true), 2, null, null, false)).getErrorCode());
    // The header bytes for signing use a lenient writer, which cuts the name to its field.
    assertEquals("A-NAME-LONGER-THAN-26-CHA", new String(record.buildHeaderBytes(2), 0, 25, StandardCharsets.US_ASCII));
    VirtualFileRecord reason = record("20261212", "1345300000");
    reason.setReasonCodeIfAbsent(12);
    reason.setReasonCodeIfAbsent(13);
    reason.setReasonTextIfAbsent("first");
    reason.setReasonTextIfAbsent("second");
    // The IfAbsent setters keep the first value: 12 and "first".
    assertEquals(12, reason.getReasonCode());
    assertEquals("first", reason.getReasonText());
    reason.setReasonCode(100);
    // A reason code of 100 is refused when the record is written, also with 10193.
    assertEquals(10193, assertThrows(CryptoException.class, () -> reason.writeReasonRecord(new RecordWriter(true), 2, null, null, false)).getErrorCode());
    // Signing needs the private key.
    VirtualFileRecord unsigned = record("20261212", "1345300000");
    // The X509Cert is rebuilt from the certificate alone, so it has no private key.
    X509Cert publicOnly = new X509Cert(assertDoesNotThrow(() -> CmsEncryptingStreamTest.certificate("RSA", "P")).getCertificate());
    assertEquals(10203, assertThrows(CryptoException.class, () -> unsigned.writeRecord(new RecordWriter(true), 3, publicOnly, null, false)).getErrorCode());
  }
}
