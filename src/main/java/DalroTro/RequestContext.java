package DalroTro;

import java.util.Collection;
import java.util.Iterator;

// What a BaseRequest reads while it runs: the values of its input item (a name may hold several), the shared objects
// of its ServiceContext (the connection among them) and the request being built.
public class RequestContext {
  private final ServiceContext serviceContext;
  private final ConnectionSettings input;
  private Request request;

  public RequestContext(ServiceContext serviceContext, ConnectionSettings input) {
    this.serviceContext = serviceContext;
    // A null input becomes an empty DataItem, so the getters below never meet a null input.
    this.input = input == null ? new DataItem() : input;
  }

  /** The first value under the name, or null. */
  public String getString(String name) {
    return getValueAt(name, 0);
  }

  /** How many values the name holds. */
  public int getCount(String name) {
    Object value = input.getObject(name);
    if (value == null) return 0;
    // A collection counts its elements, and any other non-null value counts as one.
    return value instanceof Collection ? ((Collection) value).size() : 1;
  }

  /** The value at the index (from 0) under the name, or null. */
  public String getValueAt(String name, int index) {
    Object value = input.getObject(name);
    if (value instanceof Collection) {
      Iterator each = ((Collection) value).iterator();
      // Walks the collection in iteration order. An index past the end, or a negative one, never
      // matches and yields null.
      for (int i = 0; each.hasNext(); i++) {
        Object item = each.next();
        if (i == index) return item == null ? null : item.toString();
      }
      return null;
    }
    // A single value answers only index 0. Any other index reads as null.
    return value == null || index != 0 ? null : value.toString();
  }

  /** A shared object of the service context, or null. */
  public Object getObject(String name) {
    // Without a service context, every shared object reads as null.
    return serviceContext == null ? null : serviceContext.findObject(name);
  }

  /** The request's own settings: the input item. */
  public ConnectionSettings getConnectionSettings() {
    return input;
  }

  public ServiceContext getServiceContext() {
    return serviceContext;
  }

  public Request getRequest() {
    return request;
  }

  public void setRequest(Request request) {
    this.request = request;
  }
}
