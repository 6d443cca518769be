package DalroTro;

// The options of one run of a statement through the connection's executor (QueryExecutor); the callers set none.
public class ExecutionOptions {
}
