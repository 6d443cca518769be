package DalroTro;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds an XML document (a feed envelope) from values set at paths: "/Root/Child" an element, "/Root/Item[1]/Name"
 * an element of the second Item (indexes from 0), "/Root@name" an attribute; the elements on the way are made as
 * needed. Text and attribute values are escaped.
 */
public class XmlBuilder {
  private static final class Element {
    final String name;
    final Map<String, String> attributes = new LinkedHashMap<>();
    final List<Element> children = new ArrayList<>();
    String text;

    Element(String name) {
      this.name = name;
    }
  }

  private Element root;

  public void set(String path, String value) throws ProviderException {
    set(path, value, false);
  }

  /** Sets the value at the path; with append set, a new element is added after those of the same name. */
  public void set(String path, String value, boolean append) throws ProviderException {
    String attribute = null;
    int at = path.lastIndexOf('@');
    // Only an '@' in the last step names an attribute: "/Root@name" sets name on Root.
    if (at > path.lastIndexOf('/')) {
      attribute = path.substring(at + 1);
      path = path.substring(0, at);
    }
    String[] steps = path.replaceAll("^/+", "").split("/");
    if (root == null) root = new Element(name(steps[0]));
    // Every path must start at the same root element. The first set fixes its name.
    if (!root.name.equals(name(steps[0]))) {
      throw Errors.create(ErrorCategory.RSB, "The path {0} does not start at the root element {1}.", path, root.name);
    }
    Element element = root;
    for (int i = 1; i < steps.length; i++) {
      String name = name(steps[i]);
      List<Element> same = new ArrayList<>();
      for (Element child : element.children) if (child.name.equals(name)) same.add(child);
      // Indexes count from 0 among children of the same name. Without an index, an appended last
      // element gets a new one, and anything else takes the first.
      int index = steps[i].endsWith("]") ? Integer.parseInt(steps[i].substring(steps[i].indexOf('[') + 1, steps[i].length() - 1))
          : append && i == steps.length - 1 && attribute == null ? same.size() : 0;
      // Missing elements are created up to the index: "Item[2]" with no Item yet adds three.
      while (same.size() <= index) {
        Element added = new Element(name);
        element.children.add(added);
        same.add(added);
      }
      element = same.get(index);
    }
    if (attribute != null) element.attributes.put(attribute, value); else element.text = value;
  }

  private static String name(String step) {
    int bracket = step.indexOf('[');
    return bracket < 0 ? step : step.substring(0, bracket);
  }

  @Override
  public String toString() {
    StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
    // Without any set, only the XML declaration is written.
    if (root != null) write(root, out);
    return out.toString();
  }

  private static void write(Element element, StringBuilder out) {
    out.append('<').append(element.name);
    for (Map.Entry<String, String> attribute : element.attributes.entrySet()) {
      out.append(' ').append(attribute.getKey()).append("=\"").append(escape(attribute.getValue())).append('"');
    }
    out.append('>');
    if (element.text != null) out.append(escape(element.text));
    for (Element child : element.children) write(child, out);
    out.append("</").append(element.name).append('>');
  }

  private static String escape(String text) {
    // '&' is replaced first so the entities added after it are not escaped again. '"' is escaped
    // because attribute values are written inside double quotes.
    return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }
}
