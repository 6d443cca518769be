package DalroTro;

// The common base of the library's value objects (TarEntry, ItemList, MimeAttachment, NoOpFilter, PathNode, Property).
public class BaseEntry {
  /** The empty byte array that entries hold before any data is set. */
  protected static final byte[] EMPTY_BYTES = EmptyBytes.EMPTY;
  /** The content an entry holds when none is set: no bytes. */
  protected static final byte[] DEFAULT_CONTENT = EmptyBytes.EMPTY;

  /** The charset of the entry's text, or null when it names none. */
  public String getCharset() {
    // This returns null here. An entry whose text has a charset must override this method.
    return null;
  }
}
