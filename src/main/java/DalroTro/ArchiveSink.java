package DalroTro;

import java.io.OutputStream;

// The write side of an archive's data store (TempFileBuffer): appends bytes and counts them.
interface ArchiveSink {
   /**
    * Appends length bytes of data from start; the count grows by length.
    */
   void write(byte[] data, int start, int length);

   long getWrittenSize();

   /** Fixes the size reported for the store instead of the count of bytes written. */
   void setSize(long fixedSize);

   OutputStream getOutputStream();
}
