package DalroTro;

// Runs a sequence element's children in order; an else child runs only after a branch (ChoiceNode) that was not taken.
public class SequenceNode implements Node {
  protected final Element element;

  public SequenceNode(Element element) {
    this.element = element;
  }

  @Override
  public void execute(Handler state) throws ProviderException {
    state.setLine(element.line);
    state.enter(this);
    try {
      runChildren(state);
    } catch (ProviderException ex) {
      // The error is reported on this node before it goes further up; exit still runs in finally.
      state.onError(this, ex);
      throw ex;
    } finally {
      state.exit(this);
    }
  }

  protected void runChildren(Handler state) throws ProviderException {
    // Starts true, so an else child that comes first in the sequence is skipped.
    boolean previousTaken = true;
    for (Object each : element.getChildren()) {
      Node node = (Node) ((Element) each).node;
      if (node == null) {
        continue;
      }
      if (node instanceof XmlElement && previousTaken) {
        continue;
      }
      // Reset before each child, so a ChoiceNode's flag tells only of its own branch.
      state.setBranchTaken(true);
      node.execute(state);
      // A node that is not a ChoiceNode counts as taken, so an else right after it is skipped.
      previousTaken = !(node instanceof ChoiceNode) || state.isBranchTaken();
    }
  }
}
