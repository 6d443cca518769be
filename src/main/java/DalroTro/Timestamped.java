package DalroTro;

/**
 * Indicates that an object carries a timestamp.
 */
interface Timestamped
{
  /**
   * Returns the timestamp of the object.
   */
  long getTimestamp();
}
