/*
 * Declares a recorder for diagnostic events in which each method takes a different fixed shape of
 * data: a category with a code, a key-value pair, triples of names, timed and sized events
 * carrying durations, a bare status code or count, and a named array of flags. All behavior lies
 * with implementers.
 */
package DalroTro;

/**
 * Interface for recording diagnostic and operation events.
 */
public interface EventRecorder extends Marker {
    void recordEvent(String category, int code, String data);
    void recordPair(String key, String value);
    void recordTriple(String source, String format, String detail);
    void recordTripleAlt(String source, String name, String group);
    void recordTimedEvent(String source, String operation, String user,
                          String schema, String table, long duration);
    void recordDetailedEvent(String type, long nanos, String xact, String search, String value, String op, String table, String idx, String param);
    void recordCode(int code, String name);
    void recordStatus(int statusCode);
    void recordSizedEvent(int size, long duration, int values, String info);
    void recordCount(int value);
    void recordFlags(String name, boolean[] flags);
}
