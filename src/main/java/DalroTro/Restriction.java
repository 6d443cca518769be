package DalroTro;

// How the values of a key column's condition are sent: RestrictedIn sends up to max values in one request, Ultimate one request per value.
public class Restriction {
  public enum Mode { RestrictedIn, Ultimate }

  private final Mode mode;
  private final int max;

  public Restriction(Mode mode, int max) {
    this.mode = mode;
    this.max = max;
  }

  public Mode getMode() { return mode; }
  /** The most values one request takes (-1: no limit). */
  public int getMax() { return max; }

  /** How many values go in one request. */
  public int batchSize() {
    // Ultimate is always 1; otherwise a max of 0 or -1 means no limit, e.g. max 50 gives batches
    // of 50, max -1 gives Integer.MAX_VALUE.
    return mode == Mode.Ultimate ? 1 : (max > 0 ? max : Integer.MAX_VALUE);
  }
}
