package DalroTro;

// ALTER TABLE for a cache target, as a statement node a dialect writes (SqlWriter).
public class AlterStatement extends BaseStatement {
  private TableName target;
  private AlterAction action;

  public AlterStatement(TableName target, AlterAction action) {
    super(null);
    this.target = target;
    this.action = action;
  }

  public TableName getTarget() {
    return target;
  }

  public AlterAction getAction() {
    return action;
  }

  @Override
  public Object clone() {
    return new AlterStatement(target, action);
  }
}
