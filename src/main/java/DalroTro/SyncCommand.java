package DalroTro;

// AutoCache's command that brings the cached rows of a statement's tables up to date (CacheCommand).
public class SyncCommand extends CacheCommand {
  public SyncCommand() {
    super(false);
  }
}
