package DalroTro;

// A path such as "a/b[2]/c[@id='5']" read one step at a time, as PathNode.select walks it.
public class PathStep {
  private final String[] steps;
  /**
   * Starts at 0, so getStep gives the first step before any moveNext.
   */
  private int current;

  public PathStep(String path) {
    // Splits on every '/', inside predicates too. A leading '/' gives an empty first step, and
    // trailing empty steps are dropped.
    this.steps = path.split("/");
  }

  /** The current step, such as "b[2]". */
  public String getStep() {
    return steps[current];
  }

  /** Moves to the next step; false when there is none. */
  public boolean moveNext() {
    // At the last step it stays put and returns false.
    if (current + 1 >= steps.length) return false;
    current++;
    return true;
  }
}
