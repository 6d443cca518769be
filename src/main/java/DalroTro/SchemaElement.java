package DalroTro;

// The schema of one EDI value: name, default text, optional, and composite (CompositeSchema) or simple (SchemaType).
public abstract class SchemaElement {
  private final String name;
  private final String defaultText;
  private final boolean optional;

  protected SchemaElement(String name, String defaultText, boolean optional) {
    this.name = name;
    // A null default becomes empty text, so getDefault never returns null.
    this.defaultText = defaultText == null ? "" : defaultText;
    this.optional = optional;
  }

  public String getName() {
    return name;
  }

  public String getDefault() {
    return defaultText;
  }

  public boolean isOptional() {
    return optional;
  }

  public abstract boolean isComposite();
}
