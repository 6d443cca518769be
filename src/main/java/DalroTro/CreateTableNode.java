package DalroTro;

import java.util.List;

// CREATE TABLE for a cache target, as a statement node a dialect writes (SqlWriter): the table, its
// persistence ("TEMP" ... or "") and each column's DDL; CreateTableDefinition is the user's CREATE TABLE.
public class CreateTableNode extends BaseStatement {
  private final TableName target;
  private final List<ColumnDdl> columns;
  private String persistence = "";

  public CreateTableNode(TableName target, List<ColumnDdl> columns) {
    // A cache statement has no parse context.
    super(null);
    this.target = target;
    this.columns = columns;
  }

  public TableName getTarget() {
    return target;
  }

  public List<ColumnDdl> getColumns() {
    return columns;
  }

  public String getPersistence() {
    return persistence;
  }

  public void setPersistence(String persistence) {
    // Null becomes "", so getPersistence never returns null; "" is a plain table.
    this.persistence = persistence == null ? "" : persistence;
  }

  @Override
  public Object clone() {
    // The copy shares target and the columns list with this node; only persistence is set
    // separately.
    CreateTableNode copy = new CreateTableNode(target, columns);
    copy.persistence = persistence;
    return copy;
  }
}
