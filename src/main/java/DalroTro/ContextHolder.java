package DalroTro;

// The connection context that the current thread's script session runs for (also named ConnectionRegistry).
public class ContextHolder {
  private static final ThreadLocal<ConnectionContext> CURRENT = new ThreadLocal<>();

  /** The current thread's connection context, or null outside a session. */
  public static ConnectionContext current() {
    return CURRENT.get();
  }

  /** Makes the context current for this thread; null ends it. */
  public static void setCurrent(ConnectionContext context) {
    if (context == null) {
      // remove() drops the thread's entry, so a reused thread starts its next session with null.
      CURRENT.remove();
    } else {
      CURRENT.set(context);
    }
  }
}
