package DalroTro;

// The driver's Logger as the CMS code uses it (CmsDebug is another name for its envelope dump).
/**
 * Its level is the verbosity, and the "method" of a line is its category.
 */
class CmsLogger extends Logger {
  public CmsLogger(String file, int verbosity) {
    super(file, verbosity);
  }

  public int getLevel() {
    return getVerbosity();
  }

  /** Whether anything is logged at all (a log file is set). */
  public boolean isEnabled() {
    return isEnabled(0);
  }

  public void log(int level, String message, String method) {
    // Logger takes the method second, as an Object, and the message third.
    log(level, (Object) method, message);
  }

  /** At level 3, the envelope's recipients and content algorithm. */
  static void logEnvelope(CmsLogger logger, EnvelopedData envelope, String method) {
    // A null logger, or a level below 3, skips the walk over recipients.
    if (logger == null || !logger.isEnabled(3)) {
      return;
    }
    for (Asn1Object item : envelope.recipientInfos.items) {
      // The cast requires every recipient to be key transport. Any other kind throws
      // ClassCastException.
      KeyTransRecipientInfo recipient = (KeyTransRecipientInfo) item;
      logger.log(3, "Recipient version " + recipient.version.value + ", key encryption "
          + AlgorithmNames.nameOf(recipient.keyEncryptionAlgorithm.oid.value), method);
    }
    logger.log(3, "Content encryption " + AlgorithmNames.nameOf(envelope.encryptedContentInfo.contentEncryptionAlgorithm.oid.value), method);
  }
}
