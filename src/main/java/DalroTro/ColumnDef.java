package DalroTro;

// A column of a report's schema as the report handler builds it (ColumnMeta under the name ReportDownloader uses):
// made from a name, typed by a type name ("STRING", "int", "datetime" ...) and enabled for the result.
public class ColumnDef extends ColumnMeta {
  private boolean enabled;

  public ColumnDef(String name) {
    // The column starts as VARCHAR of size 2000. setType changes only the type, so the size stays
    // 2000.
    super(name, java.sql.Types.VARCHAR, 2000);
  }

  /** Sets the type by a schema type name (SchemaReader.typeOf; unknown names are text). */
  public void setType(String typeName) {
    setDataType(SchemaReader.typeOf(typeName));
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public boolean isEnabled() {
    return enabled;
  }
}
