package DalroTro;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

// The state of one script run over an execution context: the line, the nodes entered, the last branch taken, the errors.
public class Handler {
  private final ExecutionContext context;
  private final Vector trace = new Vector();
  /** Each error reported, with the line it was raised on, in the order reported. */
  private final Map<ProviderException, Integer> errors = new LinkedHashMap<>();
  private int line = 0;
  /**
   * Starts true, so anything reading it before a branch is recorded sees the branch as taken.
   */
  private boolean branchTaken = true;

  public Handler(ExecutionContext context) {
    this.context = context;
  }

  public ExecutionContext getContext() {
    return context;
  }

  public void setLine(int line) {
    this.line = line;
  }

  public void enter(Node node) {
    trace.add(node);
  }

  /**
   * Nodes are not removed here, so the trace lists every node entered, not only those still open.
   */
  public void exit(Node node) {
  }

  /** Records the error once, with the line it was raised on, however many nodes it passes through. */
  public void onError(Node node, ProviderException error) {
    errors.putIfAbsent(error, line);
  }

  /** The nodes entered so far, in order. */
  public Vector getTrace() {
    // Returns the field itself, so nodes entered later show in it.
    return trace;
  }

  /** The errors reported, as "line N: message". */
  public Vector getErrors() {
    Vector messages = new Vector();
    // The LinkedHashMap keeps the order in which errors were first reported.
    errors.forEach((error, errorLine) -> messages.add("line " + errorLine + ": " + error.getMessage()));
    return messages;
  }

  public boolean isBranchTaken() {
    return branchTaken;
  }

  public void setBranchTaken(boolean taken) {
    this.branchTaken = taken;
  }
}
