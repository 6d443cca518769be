package DalroTro;

import java.util.ArrayList;
import java.util.List;

// A batch of statements run together on a connection (ProviderConnection.prepareBatch): the statements added since the update counts were last asked for run when they are asked for.
public class BatchCommand {
  private final ProviderConnection connection;
  private final String sql;
  private final List<String> texts = new ArrayList<String>();
  private final List<ParameterList> parameters = new ArrayList<ParameterList>();
  private final List<Exception> errors = new ArrayList<Exception>();

  /** sql is the text the batch was prepared from (its first statement). */
  public BatchCommand(ProviderConnection connection, String sql) {
    this.connection = connection;
    this.sql = sql;
  }

  public String getText() {
    return sql;
  }

  /** Queues the statement with a copy of the parameter values; options are not used (null). */
  public void addBatch(Object options, QueryRequest query, ParameterList values) {
    texts.add(query.getText());
    // A null parameter list is queued as an empty one, so every queued text has a list at the same
    // index.
    parameters.add(values == null ? new ParameterList() : values.copy());
  }

  /** Runs the statements queued since the last call and gives their counts, in order (0 for one that failed, see getError). */
  public int[] getUpdateCounts() {
    int[] counts = new int[texts.size()];
    // Errors are cleared at the start of each run, so getError indexes always match the counts
    // just returned.
    errors.clear();
    for (int i = 0; i < counts.length; i++) {
      Exception error = null;
      try {
        // Each statement is made and run on its own, so one failure leaves its count 0 and the
        // rest still run.
        counts[i] = new StatementFactory().create(connection, 2, texts.get(i)).executeWith(parameters.get(i)).getUpdateCount();
      } catch (Exception e) {
        error = e;
      }
      errors.add(error);
    }
    // The queues are emptied even when statements failed; a second call with nothing queued
    // returns an empty array.
    texts.clear();
    parameters.clear();
    return counts;
  }

  /** The error of the statement (from 0) of the last getUpdateCounts, or null when it ran. */
  public Exception getError(int index) {
    return errors.get(index);
  }
}
