/*
 * A single callback that reports progress as an integer code with a message.
 */
package DalroTro;

public interface ProgressListener {
   void onProgress(int code, String message);
}
