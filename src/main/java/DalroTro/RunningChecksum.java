package DalroTro;

import java.util.zip.CRC32;

// The CRC-32 of every byte written to an archive store (TempFileBuffer), kept as the bytes go by.
class RunningChecksum {
   private final CRC32 crc = new CRC32();

   public void updateBytes(byte[] data, int start, int length) {
      this.crc.update(data, start, length);
   }

   public void updateByte(int value) {
      // Only the low 8 bits of value count, as CRC32.update(int) uses them.
      this.crc.update(value);
   }

   public long getValue() {
      // An unsigned 32-bit value held in a long; 0 when nothing was written.
      return this.crc.getValue();
   }
}
