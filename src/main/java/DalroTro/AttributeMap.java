package DalroTro;

import java.util.LinkedHashMap;
import java.util.Map;

// The attributes of a tree node (PathNode), found by name without case.
public class AttributeMap {
  private final Map<String, Attribute> attributes = new LinkedHashMap<String, Attribute>();

  public void add(Attribute attribute) {
    // Names are stored lower-cased, so an attribute whose name differs only in case replaces the
    // earlier one.
    attributes.put(attribute.getName().toLowerCase(), attribute);
  }

  /** The attribute of that name, or null. */
  public Attribute getAttribute(String name) {
    return attributes.get(name.toLowerCase());
  }
}
