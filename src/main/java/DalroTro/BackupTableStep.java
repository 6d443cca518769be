/*
 * Base for steps that work on a table alongside a companion backup table, sharing a session, a
 * logger and bit flags that start at 1. Subclasses implement execute and executeWithContext;
 * dropBackupTable removes the backup only when bit 2 is set and resets the flags to 1 after a
 * successful drop.
 */
package DalroTro;

abstract class BackupTableStep {
    protected Session session;
    protected Logger logger;
    protected int flags;
    protected Table backupTable;
    /**
     * Passed on to each transaction helper call in dropBackupTable.
     */
    private boolean inTransaction;


    public BackupTableStep(Session session, boolean inTransaction, Logger logger) {
        this.session = session;
        this.logger = logger;
        this.inTransaction = inTransaction;
        flags = 1;
    }


    public abstract void executeWithContext(Table table, ExecutionContext executionContext) throws Exception;


    public abstract void execute(Table table) throws Exception;


    public void dropBackupTable(Table table) {
        if (!hasFlag(2)) {
            return;
        }

        if (backupTable == null) {
            // Derived lazily when no backup table has been set: same catalog and schema, name from
            // backupTableFor.
            backupTable = backupTableFor(table);
        }

        try {
            boolean autoCommit = session.isAutoCommit();

            try {
                TableUtils.beginTransaction(session, true, inTransaction, logger);
                TableUtils.dropTable(session, backupTable);
                TableUtils.commitTransaction(session, true, inTransaction, logger);
            } catch (Exception ex) {
                TableUtils.rollbackTransaction(session, true, inTransaction, logger, ex);
                throw ex;
            } finally {
                // Auto-commit is restored whether the drop commits or rolls back.
                TableUtils.setAutoCommit(session, autoCommit);
            }

            flags = 1;
        } catch (Exception error) {
            if (logger != null) {
                logger.log(2, Messages.BACKUP.resolve(session.getLogContext()), "Unable to drop the backup table of \'{0}\'. Error: {1}",
                        new Object[] {
                                table.getQualifiedName(), ConfigReader.getErrorMessage(error)
                        });
            }
        }

    }


    public boolean hasFlag(int flag) {
        // True if any bit of flag is set: with flags 3, hasFlag(2) is true.
        return (flag & flags) > 0;
    }


    protected static Table backupTableFor(Table table) {
        // The backup name is the table name with a fixed suffix appended.
        String tableName = table.getName() + "_cdata_backup_table_";
        return Table.of(table.getCatalog(), table.getSchema(), tableName).build();
    }
}
