package DalroTro;

import java.util.Vector;

// The state of one script run over an execution context: the line, the nodes entered, the last branch taken, the errors.
public class Handler {
  private final ExecutionContext context;
  private final Vector trace = new Vector();
  private final Vector errors = new Vector();
  private int line = 0;
  private int depth = 0;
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
    depth++;
  }

  public void exit(Node node) {
    depth--;
  }

  /** Records the error once, with the line it was raised on, however many nodes it passes through. */
  public void onError(Node node, ProviderException error) {
    for (Object each : errors) {
      if (((Object[]) each)[0] == error) {
        return;
      }
    }
    errors.add(new Object[] {error, line});
  }

  /** The nodes entered so far, in order. */
  public Vector getTrace() {
    return trace;
  }

  /** The errors reported, as "line N: message". */
  public Vector getErrors() {
    Vector messages = new Vector();
    for (Object each : errors) {
      Object[] error = (Object[]) each;
      messages.add("line " + error[1] + ": " + ((ProviderException) error[0]).getMessage());
    }
    return messages;
  }

  public boolean isBranchTaken() {
    return branchTaken;
  }

  public void setBranchTaken(boolean taken) {
    this.branchTaken = taken;
  }
}
