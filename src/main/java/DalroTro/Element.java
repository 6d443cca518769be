package DalroTro;

import java.util.Hashtable;
import java.util.Vector;

// An element of a loaded XML document or script: prefixed name, attributes, text, children, line, and the Node that runs it.
public class Element implements ResourceName {
  private final String prefix;
  private final String name;
  private final Element parent;
  private final Vector children = new Vector();
  /** The attributes, by their names as written. */
  public Hashtable attributes = new Hashtable();
  public int line;
  /** The node that runs the element, once Validator has made it. */
  public Object node;
  /**
   * Starts empty, not null.
   */
  String text = "";

  public Element(String qualifiedName, Element parent, int line) {
    // "a:b" gives prefix "a" and name "b". No colon gives prefix "" and the whole name; ":b" gives
    // prefix "" and name "b".
    int colon = qualifiedName.indexOf(':');
    this.prefix = colon < 0 ? "" : qualifiedName.substring(0, colon);
    this.name = qualifiedName.substring(colon + 1);
    this.parent = parent;
    this.line = line;
    if (parent != null) {
      // A child adds itself to its parent, so children stay in the order they were created.
      parent.children.add(this);
    }
  }

  @Override
  public String getPrefix() {
    return prefix;
  }

  @Override
  public String getName() {
    return name;
  }

  public Element getParent() {
    return parent;
  }

  public Vector getChildren() {
    return children;
  }

  public int childCount() {
    return children.size();
  }
}
