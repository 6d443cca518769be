package DalroTro;

// Runs the children of a group element in order, as a sequence does.
public class GroupNode extends SequenceNode {
  public GroupNode(Element element) {
    // No behaviour of its own; all of it comes from SequenceNode.
    super(element);
  }
}
