package DalroTro;

// Transactions and table drops on a session's cache database (BackupTableStep): a transaction is begun,
// committed or rolled back only when asked for and none is open already.
public class TableUtils {

  public static void beginTransaction(Session session, boolean transactional, boolean inTransaction, Logger logger) throws Exception {
    if (transactional && !inTransaction) session.getCacheTarget().getConnection().setAutoCommit(false);
  }

  public static void commitTransaction(Session session, boolean transactional, boolean inTransaction, Logger logger) throws Exception {
    if (transactional && !inTransaction) session.getCacheTarget().getConnection().commit();
  }

  /** Rolls back; a failing rollback is logged, the first error being the one that counts. */
  public static void rollbackTransaction(Session session, boolean transactional, boolean inTransaction, Logger logger, Exception error) {
    if (!transactional || inTransaction) return;
    try {
      session.getCacheTarget().getConnection().rollback();
    } catch (Exception e) {
      if (logger != null) logger.log(2, "Cache", "The rollback after {0} failed: {1}", ConfigReader.getErrorMessage(error), ConfigReader.getErrorMessage(e));
    }
  }

  public static void setAutoCommit(Session session, boolean autoCommit) throws Exception {
    session.getCacheTarget().getConnection().setAutoCommit(autoCommit);
  }

  public static void dropTable(Session session, Table table) throws Exception {
    session.getCacheTarget().dropTable(table, false);
  }
}
