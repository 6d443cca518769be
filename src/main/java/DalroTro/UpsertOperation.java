/*
 * Runs UPSERT writes: initialize prepares the target table and column map, resolveBatchMode picks
 * how rows are batched, and buildRequestBody renders each flushed set of rows as SQL holding one
 * UPSERT statement.
 */
package DalroTro;

/**
 * An UPSERT operation.
 */
public class UpsertOperation extends WriteOperation {

    @Override
    public void initialize() throws Exception {
        // On a closed connection nothing is prepared and columnMap is not built.
        if (connection.isClosed()) {
            return;
        }

        prepareContext();
        if (hasTargetTable())
            targetTable = resolveTargetTable();

        // Columns are validated only on writable connections with checkColumns set.
        if (!connection.getOptions().isReadOnly()) {
            if (checkColumns) {
                validateColumns();
            }
        }

        columnMap = buildColumnMap();
    }

    @Override
    protected int resolveBatchMode(Session session, SqlStatement query) throws Exception {
        // Returns 0 for a non-batch query or at most one row, 3 when BatchOperationMode is
        // General, 1 when the table supports bulk upsert, and 2 otherwise.
        if (query instanceof BatchStatement) {
            if (((BatchStatement) query).getRows().size() <= 1) {
                return 0;
            }
            if (StringUtil.equalsIgnoreCase("General", connection.getProperty(ConnectionProperty.BatchOperationMode))) {
                return 3;
            } else {
                if (isBulkUpsert()) {
                    return 1;
                } else {
                    return 2;
                }
            }
        }

        return 0;
    }

    @Override
    public void finishWrites() throws Exception {
        super.finishWrites();
        // Operation 8 is registered only when rows are returned and the statement has output.
        if (returnsRows && statement.getOutput() != null) {
            registerOperation(8, "UPSERT");
        }
    }

    @Override
    protected boolean isBulkUpsert() {
        return StringUtil.contains(connection.getCapabilities(statement.getTableName()), "BULK_UPSERT")
                && !StringUtil.equalsIgnoreCase("General", connection.getProperty(ConnectionProperty.BatchOperationMode));
    }

    @Override
    protected boolean hasOperationResult() {
        return statement != null && statement.getOutput() != null && statement.getOutput().getQuery() != null;
    }

    @Override
    protected TableReference getOperationBody() {
        if (statement != null && statement.getOutput() != null && statement.getOutput().getQuery() != null) {
            return statement.getOutput().getQuery().getTable();
        }
        return null;
    }

    @Override
    protected String buildRequestBody(java.util.List<DataValue[]> lastFlush, ColumnMeta[] binding) throws Exception {
        BatchStatement batch = new BatchStatement(null);
        batch.setTable(targetTable);
        batch.setValues(lastFlush);

        TableStatement query = new UpsertStatement(null);
        // The table is cloned so the UPSERT statement and the batch do not share one
        // TableReference.
        query.setTable((TableReference) targetTable.clone());
        query.setValues(lastFlush);

        batch.addStatement(query);

        return batch.toSql(SqlWriter.create(), binding);
    }
}
