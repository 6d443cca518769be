package DalroTro;

import java.io.InputStream;

// The read side of an archive's data store (TempFileBuffer): reads from the current position, its size.
interface ArchiveSource {
   /** Reads up to length bytes into buffer at offset; -1 when nothing is left. */
   int read(byte[] buffer, int offset, int length) throws CryptoException;

   long getSize();

   /**
    * An InputStream for callers that want a stream rather than read.
    */
   InputStream getInputStream();
}
