package DalroTro;

// Runs the driver's built-in scripts (CreateUserTable.rsb) as operations of the script runtime, for the statement that asks for them.
public class ScriptEngine {
  private final ProviderConnection provider;

  /** The statement's context is not needed by the built-in scripts. */
  public ScriptEngine(StatementContext context, ProviderConnection provider) {
    // Only the provider is kept; the context argument is not stored.
    this.provider = provider;
  }

  /** The script of that name, or null when the driver has none. */
  public Operation getScript(String name) {
    // The name is matched without case, and each call makes a new script object.
    return "CreateUserTable.rsb".equalsIgnoreCase(name) ? new CreateUserTableScript(provider) : null;
  }

  /** A context to run a script in: its input item is empty, what it pushes goes to the callback. */
  public ServiceContext createContext(String catalog, PushCallback callback) {
    // The catalog is passed on; the nulls leave the input item empty.
    return new ItemOperations(new ExecutionContext(catalog, null, null, callback));
  }

  public void run(ServiceContext scriptContext, Operation script) throws ProviderException {
    script.execute(scriptContext);
  }
}
