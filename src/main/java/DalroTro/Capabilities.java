package DalroTro;

// What a cache target that is a file source can do: whether AutoCache may write its tables to it.
public class Capabilities {
  /**
   * This is false until the file source sets it.
   */
  public boolean supported;
}
