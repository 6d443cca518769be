/*
 * Receives an int position through a single callback.
 */
package DalroTro;

public interface PositionListener {
  public void onPosition(int position);
}
