package DalroTro;

// AutoCache's command that runs a statement over the cache database (CacheCommand) on a connection to it.
public class LocalQueryCommand extends CacheCommand {
  private java.sql.Connection dataConnection;

  public LocalQueryCommand() {
    super(false);
  }

  public void setDataConnection(java.sql.Connection dataConnection) {
    this.dataConnection = dataConnection;
  }
}
