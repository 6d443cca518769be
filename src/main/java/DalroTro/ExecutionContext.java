package DalroTro;

import java.io.OutputStream;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Stack;
import java.util.Vector;

// The context a script and its operations run in (also named ScriptSession): items, push callback, objects, targets, options, output.
public class ExecutionContext {
  /** The script paths being run, the current one on top. */
  public Stack pathStack = new Stack();
  public ScriptOptions options;
  public OutputStream output;

  private final ExecutionContext parent;
  private final Item valueItem;
  private final Item tagItem;
  private final Item inputItem;
  private final PushCallback callback;
  private final Map<String, DataItem> items = new HashMap<>();
  private final Map<String, Object> objects = new HashMap<>();

  /**
   * A script run that writes to the output: its "_profile" item holds the global profile found
   * under the catalog folder, its "_httpheaders" item the headers of its response.
   */
  public ExecutionContext(String catalog, OutputStream output, ScriptOptions options, PushCallback callback) {
    // No parent and no items given, so this is a root context with fresh empty items.
    this(null, null, null, null, callback);
    this.output = output;
    // Null options become defaults, and child contexts copy this reference.
    this.options = options == null ? new ScriptOptions() : options;
    // A null catalog is pushed as "", so the stack always has a bottom entry.
    this.pathStack.push(catalog == null ? "" : catalog);
    DataItem profile = new DataItem();
    Hashtable values = new GlobalProfileLoader(catalog).loadProfile();
    // The raw Hashtable's keys are cast to String, so a non-String key throws ClassCastException.
    for (Object name : values.keySet()) {
      profile.set((String) name, values.get(name));
    }
    items.put("_profile", profile);
    items.put("_httpheaders", new DataItem());
  }

  /** A context whose items not given (null) start empty. */
  private ExecutionContext(ExecutionContext parent, Item valueItem, Item tagItem, Item inputItem, PushCallback callback) {
    this.parent = parent;
    // Items not given become new empty ones, so the getters never return null.
    this.valueItem = valueItem == null ? new Item() : valueItem;
    this.tagItem = tagItem == null ? new Item() : tagItem;
    this.inputItem = inputItem == null ? new Item() : inputItem;
    this.callback = callback;
    if (parent != null) {
      this.options = parent.options;
      this.output = parent.output;
      // The child gets its own copy of the stack, so paths it pushes stay out of the parent's. The
      // copy keeps the parent's current path on top.
      this.pathStack.addAll(parent.pathStack);
    }
  }

  public Item getValueItem() {
    return valueItem;
  }

  public Item getTagItem() {
    return tagItem;
  }

  public Item getInputItem() {
    return inputItem;
  }

  public PushCallback getCallback() {
    return callback;
  }

  /** The named item of this context, or null. */
  public DataItem getItem(String name) {
    return items.get(name);
  }

  /** The named item of this context or of the contexts that called it, or null. */
  public DataItem findItem(String name) {
    // The nearest context wins, so a child's item hides a parent's item of the same name.
    for (ExecutionContext context = this; context != null; context = context.parent) {
      if (context.items.containsKey(name)) {
        return context.items.get(name);
      }
    }
    return null;
  }

  /** The named object of this context or of the contexts that called it, or null. */
  public Object findObject(String name) {
    for (ExecutionContext context = this; context != null; context = context.parent) {
      // containsKey is used, so a name set to null here hides a parent's value and gives null.
      if (context.objects.containsKey(name)) {
        return context.objects.get(name);
      }
    }
    return null;
  }

  public Object getObject(String name) throws ProviderException {
    Object value = findObject(name);
    // A name set to null counts as not set.
    if (value == null) {
      throw new ProviderException("rsb:object", "The object " + name + " is not set.");
    }
    return value;
  }

  public void setObject(String name, Object value) {
    // Sets the object on this context only: contexts called from it see it, the contexts that
    // called this one do not.
    objects.put(name, value);
  }

  /** A new output target for the key (a file name): each call has its own, so files of one name in other folders stay apart. */
  public OutputTarget getTarget(String key) {
    // The key is not used; every call returns a new FileTarget.
    return new FileTarget();
  }

  /** Runs the operation set as an object under the name (see call with an Operation). */
  public void call(String name, Item input, PushCallback handler, Item output, Item extraOutput) throws ProviderException {
    callOperation(findOperation(name), input, handler, output, extraOutput);
  }

  /**
   * Runs the operation in a context of its own: it reads the input's values, pushes from the
   * output item and passes on the extra output item; what it pushes goes to the handler, or
   * without one to this context's callback.
   */
  public void callOperation(Operation operation, Item input, PushCallback handler, Item output, Item extraOutput) throws ProviderException {
    // The called context has this one as parent, so it finds this context's items and objects.
    ExecutionContext called = new ExecutionContext(this, input, output, extraOutput, handler == null ? callback : handler);
    operation.execute(new ItemOperations(called));
  }

  /** Runs the query's operation and returns copies of the items it pushes, in order. */
  public Vector query(OperationQuery request, Item input, Item output, Item contextData) throws ProviderException {
    // A given operation object wins over the name; an unknown name throws rsb:call.
    Operation operation = request.operation != null ? request.operation : findOperation(request.operationName);
    Vector results = new Vector();
    // Pushes go to the results list and never to this context's callback.
    ExecutionContext called = new ExecutionContext(this, input, output, contextData,
        (context, item) -> results.add(Item.convert(item, false)));
    if (request.path != null) {
      // Pushed on the called context's own stack only, so this context's current path does not
      // change.
      called.pathStack.push(request.path);
    }
    operation.execute(new ItemOperations(called));
    return results;
  }

  private Operation findOperation(String name) throws ProviderException {
    Object operation = findObject(name);
    // instanceof is false for null too, so both an unset name and a wrong type give rsb:call.
    if (!(operation instanceof Operation)) {
      throw new ProviderException("rsb:call", "The operation " + name + " is not defined.");
    }
    return (Operation) operation;
  }

  /** The result that the API calls of an INSERT, UPDATE or DELETE build in this session or the one it was called from. */
  public WriteResult getResultSink() {
    // The nearest WriteResult is shared along the call chain; when none is found, a new one is set
    // on this context.
    Object result = findObject("_writeresult");
    if (!(result instanceof WriteResult)) {
      result = new WriteResult();
      setObject("_writeresult", result);
    }
    return (WriteResult) result;
  }
}
