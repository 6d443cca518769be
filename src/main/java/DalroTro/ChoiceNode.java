package DalroTro;

// A branch: runs its children only when the value its "test" attribute names is set and not "false".
public class ChoiceNode extends SequenceNode {
  public ChoiceNode(Element element) {
    super(element);
  }

  @Override
  protected void runChildren(Handler state) throws ProviderException {
    String test = (String) element.attributes.get("test");
    String value = test == null ? null : state.getContext().getValueItem().get(test);
    // A null test, an empty value or "false" in any case skips the children. "0" or "no" still
    // take the branch.
    boolean taken = !ConfigReader.isEmpty(value) && !"false".equalsIgnoreCase(value);
    if (taken) {
      super.runChildren(state);
    }
    // This is recorded whether or not the children ran.
    state.setBranchTaken(taken);
  }
}
