package DalroTro;

// A named attribute of a tree node (PathNode), with its text value; a name and value as QueryParameter holds them.
public class Attribute extends QueryParameter {
  public Attribute(String name, String value) {
    // QueryParameter keeps the name and value as given.
    super(name, value);
  }
}
