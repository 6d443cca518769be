package DalroTro;

// Runs every child of an all element, in the order they are written, as a sequence does.
public class AllNode extends SequenceNode {
  public AllNode(Element element) {
    super(element);
  }
}
