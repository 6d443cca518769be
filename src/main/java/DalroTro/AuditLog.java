package DalroTro;

// The audit record of the operations statements make (the operation's bit and name), written as lines of the connection's log.
public class AuditLog {
  private final Logger logger;

  public AuditLog(Logger logger) {
    this.logger = logger;
  }

  public void log(int operation, String name) {
    // Level 1 is the level BaseCursorStatement tests for auditEnabled.
    logger.log(1, "Audit", "Operation " + name + " (" + operation + ")");
  }
}
