package DalroTro;

// A column of CREATE TABLE in its DDL form for the CreateUserTable script (made from the ColumnMeta the parser reads): name, type name, size, scale, key, null, default.
public class ColumnDefinition {
  public final String name;
  public final String dataType;
  /** The size, or "" when the type has none. */
  public final String size;
  /** The scale, or null when none was given. */
  public final String scale;
  public final boolean key;
  public final boolean nullable;
  /** The parser reads no DEFAULT clause: always null. */
  public final String defaultValue = null;
  /** The parser reads no auto-increment clause: always "false". */
  public final String autoIncrement = "false";

  public ColumnDefinition(ColumnMeta column) {
    name = column.getName();
    dataType = column.getDataTypeName();
    // A size of 0 or below becomes "". A scale of 0 or below becomes null, so DECIMAL(10,0) writes
    // no scale.
    size = column.getColumnSize() > 0 ? String.valueOf(column.getColumnSize()) : "";
    scale = column.getScale() > 0 ? String.valueOf(column.getScale()) : null;
    key = column.isKey();
    nullable = column.isNullable();
  }

  // What a cache target's DDL reads besides (BaseDialect.buildColumnDdl, DatabricksDialect):
  /** Changes asked of an existing cached column: 16 its size, 32 its type. */
  public int flags;
  /** The modes in which the column may be altered: bit 1, a column of an existing table. */
  public int alterMode;
  /** How the type is written: 0 as mapped, 1 as text (a column of enumerated values). */
  public int typeMode;
  /** The values of an enumerated column, or null. */
  public String[] enumValues;

  /**
   * The copy shares the enumValues array, so changing an element shows in both. defaultValue and
   * autoIncrement are fixed and need no copying.
   */
  private ColumnDefinition(ColumnDefinition other) {
    name = other.name;
    dataType = other.dataType;
    size = other.size;
    scale = other.scale;
    key = other.key;
    nullable = other.nullable;
    flags = other.flags;
    alterMode = other.alterMode;
    typeMode = other.typeMode;
    enumValues = other.enumValues;
  }

  public ColumnDefinition copy() {
    return new ColumnDefinition(this);
  }

  public boolean isMutable(int mode) {
    // This is true if any bit of mode is set. alterMode 3 is mutable for mode 1 and for mode 2.
    return (alterMode & mode) != 0;
  }

  public boolean hasFlag(int flag) {
    // Flags combine: 48 asks for both a size change and a type change.
    return (flags & flag) != 0;
  }
}
