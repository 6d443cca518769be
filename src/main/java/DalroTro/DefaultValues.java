package DalroTro;

// Marker values of a statement's column values: UNSET for a value the statement leaves out of its request.
public final class DefaultValues {
  /**
   * A unique instance equal only to itself; test for it with ==.
   */
  public static final Object UNSET = new Object();

  private DefaultValues() {
  }
}
