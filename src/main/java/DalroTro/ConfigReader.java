package DalroTro;

// String, number and settings helpers that every part of the driver calls; TextUtil and StringUtil
// are other names for it.
public class ConfigReader {

  /** Reads a system setting (a Java system property), or the given default when it is unset. */
  public static String getSetting(String name, String defaultValue) {
    return System.getProperty(name, defaultValue);
  }

  public static boolean isNullOrEmpty(String value) {
    return value == null || value.isEmpty();
  }

  public static boolean equalsIgnoreCase(String a, String b) {
    return a == null ? b == null : a.equalsIgnoreCase(b);
  }

  /** Whether the name is the setting's name, compared without case, spaces and underscores. */
  public static boolean isSettingNamed(String setting, String name) {
    return name != null && setting.replace(" ", "").replace("_", "").equalsIgnoreCase(name.replace(" ", "").replace("_", ""));
  }

  /** Whether the text contains the word, ignoring case (used to test the platform name). */
  public static boolean matches(String word, String text) {
    return text != null && text.toLowerCase().contains(word.toLowerCase());
  }

  /** The operating system's name: "Windows", "Mac" or "Unix". */
  public static String platformName() {
    String os = System.getProperty("os.name", "").toLowerCase();
    return os.startsWith("windows") ? "Windows" : os.contains("mac") ? "Mac" : "Unix";
  }

  /** The number in the text, or the default when the text is empty or not a whole number. */
  public static int parseInt(String text, int defaultValue) {
    try {
      return isNullOrEmpty(text) ? defaultValue : Integer.parseInt(text.trim());
    } catch (NumberFormatException e) {
      return defaultValue;
    }
  }

  /** Waits on the lock (held by the caller) for up to the given milliseconds or until notified. */
  public static void timedWait(Object lock, int millis) {
    try {
      lock.wait(millis);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      throw new RuntimeException("Interrupted while waiting.", e);
    }
  }

  /** Waits on the lock (held by the caller) until notified. */
  public static void untimedWait(Object lock) {
    timedWait(lock, 0);
  }

  /** The absolute form of a file path, relative paths taken from the working directory. */
  public static String getFullPath(String path) {
    return new java.io.File(path).getAbsolutePath();
  }

  /** The error's message, or its class name when it has none. */
  public static String getErrorMessage(Throwable error) {
    return error.getMessage() != null ? error.getMessage() : error.getClass().getName();
  }

  /** Reads the stream to its end and closes it. */
  public static byte[] readAllBytes(java.io.InputStream stream) throws ProviderException {
    try (java.io.InputStream input = stream) {
      return input.readAllBytes();
    } catch (java.io.IOException e) {
      throw new ProviderException("rsb", getErrorMessage(e), e);
    }
  }
}
