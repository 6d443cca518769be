package DalroTro;

// Makes the Node of a script element and of the elements inside it by their names: sequence, choice, group, all, else.
public class Validator {

  /** Gives the element (null: none) and its children their nodes; an element that has one keeps it. */
  public static void validate(Element element) throws ElementException {
    if (element == null || element.node != null) {
      return;
    }
    switch (element.getName()) {
      case "sequence": element.node = new SequenceNode(element); break;
      case "choice": element.node = new ChoiceNode(element); break;
      case "group": element.node = new GroupNode(element); break;
      case "all": element.node = new AllNode(element); break;
      case "else": element.node = new XmlElement(element); break;
      default: throw new ElementException(element.getName(), "The element " + element.getName() + " is unknown.", element);
    }
    for (Object child : element.getChildren()) {
      validate((Element) child);
    }
  }
}
