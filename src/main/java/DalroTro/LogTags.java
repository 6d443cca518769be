package DalroTro;

// The tags of the log lines of the report handler ("[REPORT]"): a Tag is a log category shown by its text.
public class LogTags {
  public static final class Tag {
    private final String text;

    private Tag(String text) {
      this.text = text;
    }

    /**
     * Each call makes a new Tag, and tags compare by identity, not by text.
     */
    public static Tag create(String text) {
      return new Tag(text);
    }

    @Override
    public String toString() {
      return text;
    }
  }
}
