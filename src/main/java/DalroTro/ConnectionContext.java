/*
 * Declares a connection's accessors: settings, status listener, result sink, name, connected
 * state, name checks and session opening.
 */
package DalroTro;

public interface ConnectionContext {
   ConnectionSettings getSettings();

   StatusListener getMetadata();

   ScriptOutput getResultSink();

   String getDataSourceName();

   boolean isConnected();

   boolean isSupported(String name);

   String resolveName(String name);

   DataItem openSession(String name, ExecutionContext session);
}
