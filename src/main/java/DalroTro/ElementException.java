package DalroTro;

// The error for a script element that is not valid where it stands: its name (as the code), the message and the element.
public class ElementException extends ProviderException {
  private final Element element;

  public ElementException(String name, String message, Element element) {
    // The element is only stored for getElement; it does not enter the message.
    super(name, message);
    this.element = element;
  }

  public Element getElement() {
    return element;
  }
}
