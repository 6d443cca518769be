package DalroTro;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.time.LocalDateTime;

// The driver's log: lines go to the LogFile setting's file when their level is at most the Verbosity
// setting; with no LogFile nothing is written. The category is any object (LogCategory, Messages, LogTags).
public class Logger {
  private final String file;
  private final int verbosity;

  public Logger(String file, int verbosity) {
    this.file = file;
    this.verbosity = verbosity;
  }

  public int getVerbosity() {
    return verbosity;
  }

  public boolean isEnabled(int level) {
    // A null or empty file turns logging off at every level.
    return file != null && !file.isEmpty() && level <= verbosity;
  }

  /** Writes one line; arguments fill the {0}, {1} ... places of the message. */
  public void log(int level, Object category, String message, Object... args) {
    if (!isEnabled(level)) return;
    // Without arguments the message is written as it is, so braces and single quotes in it are not
    // read as MessageFormat syntax.
    String text = args == null || args.length == 0 ? message : MessageFormat.format(message, args);
    String line = LocalDateTime.now() + "\t" + level + "\t" + (category == null ? "" : category) + "\t" + text + System.lineSeparator();
    // The lock is on the class, so loggers in one process never interleave their lines.
    synchronized (Logger.class) {
      // The file is opened in append mode for each line and closed after it.
      try (Writer out = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8)) {
        out.write(line);
      } catch (IOException e) {
        // A log that cannot be written must not fail the call that logs.
      }
    }
  }
}
