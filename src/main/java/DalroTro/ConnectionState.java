package DalroTro;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

// Objects a connection keeps between its statements (cached tokens and the like), found through a ServiceContext's
// "connection" object.
public class ConnectionState {
  /**
   * Weak keys let an entry go once its owner is no longer referenced elsewhere; keys are compared
   * by equals.
   */
  private static final Map<Object, ConnectionState> STATES = new WeakHashMap<>();
  private final Map<String, Object> objects = new ConcurrentHashMap<>();

  /** The state of the context's connection (of the context itself when it names none). */
  static ConnectionState of(ServiceContext context) {
    Object owner = context.findObject("connection");
    // Without a "connection" object, the state belongs to this context alone and is not shared
    // with other statements.
    if (owner == null) owner = context;
    // WeakHashMap is not thread-safe, so lookup and insert run under one lock.
    synchronized (STATES) {
      return STATES.computeIfAbsent(owner, key -> new ConnectionState());
    }
  }

  public Object get(String name) {
    return objects.get(name);
  }

  public void set(String name, Object value) {
    // ConcurrentHashMap takes no null values, so storing null removes the entry, and get then
    // answers null.
    if (value == null) objects.remove(name); else objects.put(name, value);
  }
}
