package DalroTro;

// Records in a call's session how many rows an API call of an INSERT, UPDATE or DELETE changed (Metrics is its other name).
public class ResultWriter {
  public static void write(ExecutionContext config, int changed) {
    // Each call passes its changed rows to the session's sink; nothing is kept here.
    config.getResultSink().addCount(changed);
  }
}
