/*
 * Prepares and runs a cached select query. initialize resolves metadata through per-column
 * information read from the first ColumnMetaReader node. checkAndRewriteQuery may expand
 * asterisks, remove a criteria that is always true, or set cacheFlag to 2 when the criteria is
 * always false or the limit is zero. createDefaultResult reuses cachedResult when the SQL text
 * matches, and cacheResult also stores each cached result in the connection's result cache.
 */
package DalroTro;

import java.util.Hashtable;

public class QueryReportProcessor extends CachedSelectQuery {

	@Override
	public void prepareExecution() throws Exception {
		// Only a plain select with no compound block is handled here; all others go to the base
		// class. Streaming skips loading the full result before rows are emitted.
		if (query.selectBlock() != null && query.compoundBlock() == null) {
			if (!context.isStreaming())
				this.loadResult();

			this.emitRows();
		}
		else
			super.prepareExecution();
	}

	@Override
	protected void beforeExecute() throws Exception {
		if (!context.isStreaming())
			this.reloadPlan();
	}

	@Override
	public void initialize() throws Exception {
		super.initialize();

		// Raw mode skips metadata collection, as does a statement with no select, insert, update,
		// delete, upsert or execute block.
		if (!this.state.isRawMode() &&
			(query.selectBlock() != null || query.insertBlock() != null ||
			 query.updateBlock() != null || query.deleteBlock() != null ||
			 query.upsertBlock() != null ||
			 query.executeBlock() != null) ) {
			new MetadataCollector(connection).collect(query);

			// Collect the column metadata of the statement's columns, keyed by column name
			ResultNode n = this.rootNode();
			Hashtable<String,ColumnMetaSet> columnMetas =
				new Hashtable<String,ColumnMetaSet>();
			// Walks the node chain to the first ColumnMetaReader node, reads metadata for each
			// column of the inner statement, and stops there. A failure keeps what was gathered so
			// far, and resolution still runs.
			while (n != null) {
				if (n instanceof ColumnMetaReader) {
					try {
						ColumnMetaReader reader = new ColumnMetaReader(connection, null);
						ColumnList<ColumnMeta> columnlist = ExpressionUtil.collectColumns(query.innerStatement());
						if (columnlist != null) {
							for (ColumnMeta cn : columnlist) {
								ColumnMeta[] cm = reader.readColumns(cn.getCatalog(), cn.getTableName(),
									cn.getColumnName(), null);
								if (cm != null) {
									// Keyed by column name only, so when two tables share a column
									// name, the later one replaces the earlier entry.
									columnMetas.put(cn.getColumnName(), new ColumnMetaSet(cm));
								}
							}
						}
					}  catch (Exception ex) {
					}
					break;
				}
				else
					n = n.next();
			}
			new MetadataResolver(connection, columnMetas).resolve(query);
		}
	}

	@Override
	protected ResultCursor cacheResult(ResultCursor result) throws Exception {
		result = super.cacheResult(result);
		connection.resultCache().store(table, query, result);
		return result;
	}

	@Override
	protected ResultCursor createDefaultResult() throws Exception {
		int maxRows = rowLimit();
		ResultNode root = rootNode();
		// A result is reused only when cachedResult and cacheKey are both set and the SQL text is
		// the same. Otherwise a new result is built that carries DataMetadata in its properties.
		if (cachedResult != null && cacheKey != null && ConfigReader.textEquals(cachedResult.getContext().getQuery().sqlText(), query.sqlText())) {
    		return root.open(cachedResult, flags, maxRows);
		} else {
    		ResultContext rctx = new ResultContext(query, outputColumns(), null, null);
    		Hashtable<String, Object> resultCtx = new Hashtable<String, Object>();
    		resultCtx.put("DataMetadata", this.dataMetadata());
    		rctx.setProperties(resultCtx);

    		cachedResult = buildResult(root, rctx);
    		return root.open(cachedResult, flags, maxRows);
		}
	}

	@Override
	public boolean checkAndRewriteQuery() throws Exception {
		boolean changed = false;
		SelectStatement statement = query.innerStatement();
		this.setQuery(query);

		//Rewrite the query when supports expand asterisk symbol
		boolean allowEvalQuery = table != null && !ConfigReader.isNullOrEmpty(table.getName()) &&
			!table.isVirtual() && connection.getBoolean(ConfigKey.ExpandAsteriskColumn, false) && !state.isRawMode();
		if (allowEvalQuery) {
			QueryRequest rewritten = QueryRewriter.rewrite(query, this);
			if (!rewritten.equals(query)) {
				changed = true;
				this.setStatement(rewritten);
			}
		}

		// Check statement impossible condition and evaluate it before running query.
		boolean caseSensitive = ConfigReader.textEquals("CaseSensitive", context.getProperty("QueryEngineMode"));
		allowEvalQuery = shouldEvaluateCriteria(caseSensitive);

		if (allowEvalQuery) {
			// A boolean constant criteria is decided up front. WHERE 1=0 sets cacheFlag to 2,
			// while WHERE 1=1 drops the criteria. A result that is not boolean leaves the query as
			// it is.
			DataValue rv = ExpressionUtil.evaluate(query.selectBlock().criteria(), caseSensitive);
			if (rv.getSqlType() == java.sql.Types.BOOLEAN) {
				if (!rv.asBoolean(true)) {
					cacheFlag = 2;
				} else {
					query.selectBlock().setCriteria(null);
					this.setStatement(query);
					changed = true;
				}
			}
		}
		// LIMIT 0 is marked the same way as a criteria that is always false.
		if (query.selectBlock() != null && query.selectBlock().limitCount() == 0)
			cacheFlag = 2;

		// This compares references against the statement captured on entry; a replaced statement
		// causes a plan reload.
		if (statement != query.innerStatement()) {
			changed = true;
			this.reloadPlan();
		}
		// The non-short-circuit | makes the base check run even when changed is already true.
		return changed | super.checkAndRewriteQuery();
	}

	@Override
	public boolean allowsEmptyQuery() {
		// Unless SupportNoTableQuery is set or raw mode is on, a select with no FROM clause or
		// with a dummy table is refused.
		boolean supportEmptyQuery = connection.getBoolean(ConfigKey.SupportNoTableQuery, false);
		if (!this.state.isRawMode() && !supportEmptyQuery && query.selectBlock() != null &&
			(query.selectBlock().fromClause() == null || ExpressionUtil.isDummyTable(query.selectBlock().fromClause().getName())) )
			return false;
		return true;
	}

	/**
	 * Criteria are evaluated early only when AllowEvaluateCriteria is on (the default), a criteria
	 * exists, the FROM table is not virtual and canEvaluate accepts the expression.
	 */
	private boolean shouldEvaluateCriteria(boolean caseSensitive) {
		if(!connection.getBoolean(ConfigKey.AllowEvaluateCriteria, true))
			// not allow evaluate criteria on query
			return false;
		
		SelectStatement csb = query.selectBlock();
		if (csb == null || csb.criteria() == null)
			return false;

		if (csb.fromClause() != null && csb.fromClause().tableInfo() != null && csb.fromClause().tableInfo().isVirtual()) {
			return false;
		}
		if (!ExpressionUtil.canEvaluate(csb.criteria(), caseSensitive)) {
			return false;
		}
		return true;
	}
}
