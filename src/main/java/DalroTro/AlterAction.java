package DalroTro;

// One action of an ALTER TABLE for a cache target: its kind and the column's DDL.
public class AlterAction {
  private final AlterType type;
  private final String columnDdl;

  public AlterAction(AlterType type, String columnDdl) {
    this.type = type;
    this.columnDdl = columnDdl;
  }

  public AlterType getType() {
    return type;
  }

  public String getColumnDdl() {
    return columnDdl;
  }
}
