/*
 * Receives codes and coded events and reports a state through getState.
 */
package DalroTro;

public interface StatusListener {
   void close();

   void onCode(int code);

   void onEvent(int code, String message);

   int getState();
}
