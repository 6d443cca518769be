package DalroTro;

// A value of an updategram statement: its parameter name (without '@'), type name (of a schema file) and text.
public class SyncParameter {
  /**
   * name is p1, p2 and so on in the order SyncStatement adds values, and that class gives every
   * value the type name "string".
   */
  public final String name;
  public final String typeName;
  public final String value;

  public SyncParameter(String name, String typeName, String value) {
    this.name = name;
    this.typeName = typeName;
    this.value = value;
  }
}
