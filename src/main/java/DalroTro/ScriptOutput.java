package DalroTro;

/**
 * Where a script writes its output (ConnectionContext.getResultSink).
 * Declares no members.
 */
public interface ScriptOutput {
}
