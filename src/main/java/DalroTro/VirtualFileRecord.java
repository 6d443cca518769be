/*
 * Holds the fields of one virtual-file record and converts them to and from a fixed-width byte
 * layout whose positions depend on the protocol level. parseRecord and writeRecord handle the
 * plain record, which starts with "E"; parseReasonRecord and writeReasonRecord handle the reason
 * record, which starts with "N" and adds creator, reason code and reason text. Level 3 appends two
 * length-prefixed blocks, user data and user headers, and the headers block may carry a signature
 * over buildHeaderBytes. Every parse starts with reset, so no field survives from an earlier
 * record.
 */
package DalroTro;

class VirtualFileRecord {
   private String fileName;
   private String fileDate;
   private String fileTime;
   private String reserved;
   private String destination;
   private String originator;
   private byte[] userData;
   private byte[] userHeaders;
   private String creator;
   private String reasonText;
   private int reasonCode;
   /**
    * Defaults to true after reset and decides whether buildHeaderBytes includes the creator.
    */
   private boolean hasCreator;

   public VirtualFileRecord() {
      this.reset();
   }

   /**
    * Strings become empty and arrays zero-length, never null, so length checks elsewhere are safe
    * to call right after a reset.
    */
   private void reset() {
      this.fileName = "";
      this.fileDate = "";
      this.fileTime = "";
      this.reserved = "";
      this.destination = "";
      this.originator = "";
      this.userData = new byte[0];
      this.userHeaders = new byte[0];
      this.creator = "";
      this.reasonText = "";
      this.reasonCode = 0;
      this.hasCreator = true;
   }

   public String getFileName() {
      return this.fileName;
   }

   public String getTimestamp(String format) {
      return VirtualFile.formatTimestamp(this.fileDate, this.fileTime, format);
   }

   public String getDestination() {
      return this.destination;
   }

   public String getOriginator() {
      return this.originator;
   }

   public byte[] getUserData() {
      return this.userData;
   }

   /**
    * An empty array returns an empty string without calling bytesToString.
    */
   public String getUserDataText() {
      return this.userData.length == 0 ? "" : ByteUtils.bytesToString(this.userData);
   }

   public byte[] getUserHeaders() {
      return this.userHeaders;
   }

   public String getUserHeadersText() {
      return this.userHeaders.length == 0 ? "" : ByteUtils.bytesToString(this.userHeaders);
   }

   public String getCreator() {
      return this.creator;
   }

   public String getReasonText() {
      return this.reasonText;
   }

   public int getReasonCode() {
      return this.reasonCode;
   }

   public boolean isCreatorPresent() {
      return this.hasCreator;
   }

   public void setReasonTextIfAbsent(String text) {
      // Only fills the text when it is null or empty, so text that is already set is kept.
      if (this.reasonText == null || this.reasonText.length() == 0) {
         this.reasonText = text;
      }

   }

   public void setReasonText(String text) {
      this.reasonText = text;
   }

   public void setReasonCodeIfAbsent(int code) {
      // Zero counts as unset, so a code of 0 can always be replaced while any other code is kept.
      if (this.reasonCode == 0) {
         this.reasonCode = code;
      }

   }

   public void setReasonCode(int code) {
      this.reasonCode = code;
   }

   public void setCreatorPresent(boolean present) {
      this.hasCreator = present;
   }

   /**
    * Builds the bytes that writeRecord and writeReasonRecord sign: name, date, time, destination
    * and originator at the level's widths, then the user data. The creator is included only when
    * the reason code is nonzero and hasCreator is set, so a plain record with code 0 never
    * includes it.
    */
   public byte[] buildHeaderBytes(int version) {
      RecordWriter writer = new RecordWriter(false);
      writer.writeField(this.fileName, 26, "Virtual File Name");
      if (version >= 2) {
         writer.writeField(this.fileDate, 8, "Virtual File Date");
         writer.writeField(this.fileTime, 10, "Virtual File Time");
      } else {
         writer.writeField(this.fileDate, 6, "Virtual File Date");
         writer.writeField(this.fileTime, 6, "Virtual File Time");
      }

      writer.writeField(this.destination, 25, "Destination");
      writer.writeField(this.originator, 25, "Originator");
      if (this.reasonCode != 0 && this.hasCreator) {
         writer.writeField(this.creator, 25, "Creator");
      }

      writer.writeBytes(this.userData);
      return writer.toByteArray();
   }

   /**
    * Offset points at the record's leading command byte, so the name starts at offset+1. Both date
    * layouts end at offset+48: level 1 uses 6+6 bytes at 36 and 42, and level 2 and up use 8+10
    * bytes at 30 and 38. The later fields therefore share the same positions: reserved at 48,
    * destination at 56 and originator at 81.
    */
   public void parseRecord(byte[] data, int offset, int version) {
      this.reset();
      this.fileName = ByteUtils.readString(data, offset + 1, 26).trim();
      if (version < 2) {
         this.fileDate = ByteUtils.readString(data, offset + 36, 6);
         this.fileTime = ByteUtils.readString(data, offset + 42, 6);
      } else {
         this.fileDate = ByteUtils.readString(data, offset + 30, 8);
         this.fileTime = ByteUtils.readString(data, offset + 38, 10);
      }

      this.reserved = ByteUtils.readString(data, offset + 48, 8).trim();
      this.destination = ByteUtils.readString(data, offset + 56, 25).trim();
      this.originator = ByteUtils.readString(data, offset + 81, 25).trim();
      // Only level 3 has the blocks: a two-byte length at 106–107, the user data from 108, and
      // then a second two-byte length and the headers directly after the data. Below level 3, both
      // arrays stay empty from reset.
      if (version == 3) {
         int userDataLength = RecordWriter.readLength(data[offset + 106], data[offset + 107]);
         this.userData = ByteUtils.copyRange(data, offset + 108, userDataLength);
         offset = offset + 108 + userDataLength;
         int headersLength = RecordWriter.readLength(data[offset], data[offset + 1]);
         this.userHeaders = ByteUtils.copyRange(data, offset + 2, headersLength);
      }

   }

   /**
    * At level 2 and up the 2-digit reason code and the 3-digit text length lie at offset+126 and
    * offset+128; at level 1, with its 6+6 date and time, every field after the time lies 3 bytes
    * earlier. Non-numeric digits there throw NumberFormatException.
    */
   public void parseReasonRecord(byte[] data, int offset, int version) {
      this.reset();
      this.fileName = ByteUtils.readString(data, offset + 1, 26).trim();
      if (version < 2) {
         this.fileDate = ByteUtils.readString(data, offset + 36, 6);
         this.fileTime = ByteUtils.readString(data, offset + 42, 6);
         offset -= 3;
      } else {
         this.fileDate = ByteUtils.readString(data, offset + 33, 8);
         this.fileTime = ByteUtils.readString(data, offset + 41, 10);
      }
      this.destination = ByteUtils.readString(data, offset + 51, 25).trim();
      this.originator = ByteUtils.readString(data, offset + 76, 25).trim();
      this.creator = ByteUtils.readString(data, offset + 101, 25).trim();
      this.reasonCode = Integer.parseInt(ByteUtils.readString(data, offset + 126, 2));
      int textLength = Integer.parseInt(ByteUtils.readString(data, offset + 128, 3));
      this.reasonText = ByteUtils.readString(data, offset + 131, textLength);
      if (version == 3) {
         offset = offset + 131 + textLength;
         int userDataLength = RecordWriter.readLength(data[offset], data[offset + 1]);
         this.userData = ByteUtils.copyRange(data, offset + 2, userDataLength);
         offset = offset + (2 + userDataLength);
         int headersLength = RecordWriter.readLength(data[offset], data[offset + 1]);
         this.userHeaders = ByteUtils.copyRange(data, offset + 2, headersLength);
      }

   }

   /**
    * Leaves the creator, the reason fields and the user headers as they were.
    */
   public void copyFrom(VirtualFile file) {
      this.fileName = file.getName();
      this.fileDate = file.getDate();
      this.fileTime = file.getTime();
      this.reserved = file.getReserved();
      this.destination = file.getDestination();
      this.originator = file.getOriginator();
      this.userData = file.getUserData();
   }

   /**
    * Writes the plain layout that parseRecord reads. At level 2 and up it writes 3 reserved bytes
    * and an 8+10 date and time; at level 1 it writes 9 reserved bytes and a 6+6 date and time.
    * Both reach byte 48, where an empty 8-byte field fills the slot that parseRecord stores as
    * reserved. Records below level 3 leave both user arrays empty afterwards.
    */
   public void writeRecord(RecordWriter record, int version, X509Cert certificate, Object signerContext, boolean reuseExisting) {
      record.writeText("E");
      record.writeField(this.fileName, 26, "Virtual File Name");
      if (version >= 2) {
         record.writeField("", 3, "Reserved");
         record.writeField(this.fileDate, 8, "Virtual File Date");
         record.writeField(this.fileTime, 10, "Virtual File Time");
      } else {
         record.writeField("", 9, "Reserved");
         record.writeField(this.fileDate, 6, "Virtual File Date");
         record.writeField(this.fileTime, 6, "Virtual File Time");
      }

      record.writeField("", 8, "User Data");
      record.writeField(this.destination, 25, "Destination");
      record.writeField(this.originator, 25, "Originator");
      // Level 3 appends two blocks, each prefixed with a two-byte length.
      if (version == 3) {
         if (reuseExisting) {
            byte[] data = this.userData;
            byte[] headers = this.userHeaders;
            // Lengths are written high byte first, and only the low 16 bits are kept: a 300-byte
            // block is prefixed 0x01 0x2C.
            record.writeByte(data.length >> 8 & 255);
            record.writeByte(data.length & 255);
            record.writeBytes(data);
            record.writeByte(headers.length >> 8 & 255);
            record.writeByte(headers.length & 255);
            record.writeBytes(headers);
         } else if (certificate != null) {
            byte[] data = this.userData;
            // Signs the header bytes, not the record just written, and makes a non-detached
            // signature without MIME or headers; the signed output replaces the user headers.
            MessageSigner signer = new MessageSigner(null, signerContext);
            signer.setUseMime(false);
            signer.addConfig("IncludeHeaders=false");
            signer.addConfig("IncludeInternalHeaders=false");
            signer.setCertificate(certificate);
            signer.setInput(this.buildHeaderBytes(version));
            signer.setDetached(false);
            signer.sign();
            byte[] signed = signer.getOutput();
            record.writeByte(data.length >> 8 & 255);
            record.writeByte(data.length & 255);
            record.writeBytes(data);
            record.writeByte(signed.length >> 8 & 255);
            record.writeByte(signed.length & 255);
            record.writeBytes(signed);
            // Stored so that a later call with reuseExisting writes these same signed bytes again
            // without re-signing.
            this.userHeaders = signed;
         } else {
            // Four zero bytes mean two empty blocks, and the fields are cleared to match what was
            // written.
            record.writeBytes(new byte[4]);
            this.userData = new byte[0];
            this.userHeaders = new byte[0];
         }
      } else {
         this.userData = new byte[0];
         this.userHeaders = new byte[0];
      }

   }

   /**
    * Writes the reason layout that parseReasonRecord reads: "N", the name, 6 reserved bytes and an
    * 8+10 date and time (9 bytes and 6+6 at level 1), then destination, originator and creator at
    * 25 bytes each. A 2-digit reason code, a 3-digit byte length and the text follow. For example,
    * a 5-byte text at level 2 writes "005" at bytes 128–130 and the text at 131–135.
    */
   public void writeReasonRecord(RecordWriter record, int version, X509Cert certificate, Object signerContext, boolean reuseExisting) {
      if (this.creator.length() == 0) {
         // An empty creator takes the originator's value before anything is written, so the
         // written record and any signature both carry that value.
         this.creator = this.originator;
      }

      if (this.reasonText == null) {
         this.reasonText = "";
      }

      // The length field counts the text's bytes rather than its characters, and parseReasonRecord
      // reads the text back by that count.
      byte[] textBytes = ByteUtils.toBytes(this.reasonText);
      record.writeText("N");
      record.writeField(this.fileName, 26, "Virtual File Name");
      if (version >= 2) {
         record.writeField("", 6, "Reserved");
         record.writeField(this.fileDate, 8, "Virtual File Date");
         record.writeField(this.fileTime, 10, "Virtual File Time");
      } else {
         record.writeField("", 9, "Reserved");
         record.writeField(this.fileDate, 6, "Virtual File Date");
         record.writeField(this.fileTime, 6, "Virtual File Time");
      }

      record.writeField(this.destination, 25, "Destination");
      record.writeField(this.originator, 25, "Originator");
      record.writeField(this.creator, 25, "Creator");
      record.writeNumber(this.reasonCode, 2, "Reason code");
      record.writeNumber(textBytes.length, 3, "Reason text length");
      record.writeBytes(textBytes);
      // Level 3 appends two blocks, each prefixed with a two-byte length.
      if (version == 3) {
         if (reuseExisting) {
            byte[] data = this.userData;
            byte[] headers = this.userHeaders;
            record.writeByte(data.length >> 8 & 255);
            record.writeByte(data.length & 255);
            record.writeBytes(data);
            record.writeByte(headers.length >> 8 & 255);
            record.writeByte(headers.length & 255);
            record.writeBytes(headers);
         } else if (certificate != null) {
            // Same signing as in writeRecord. Because the reason code is usually nonzero here, the
            // signed header bytes include the creator when hasCreator is set.
            byte[] data = this.userData;
            MessageSigner signer = new MessageSigner(null, signerContext);
            signer.setUseMime(false);
            signer.addConfig("IncludeHeaders=false");
            signer.addConfig("IncludeInternalHeaders=false");
            signer.setCertificate(certificate);
            signer.setInput(this.buildHeaderBytes(version));
            signer.setDetached(false);
            signer.sign();
            byte[] signed = signer.getOutput();
            record.writeByte(data.length >> 8 & 255);
            record.writeByte(data.length & 255);
            record.writeBytes(data);
            record.writeByte(signed.length >> 8 & 255);
            record.writeByte(signed.length & 255);
            record.writeBytes(signed);
            this.userHeaders = signed;
         } else {
            record.writeBytes(new byte[4]);
            this.userData = new byte[0];
            this.userHeaders = new byte[0];
         }
      } else {
         this.userData = new byte[0];
         this.userHeaders = new byte[0];
      }

   }
}
