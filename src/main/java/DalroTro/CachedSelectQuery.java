package DalroTro;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A subclass of {@link BaseCursorStatement} which implements AutoCache and also performs rewriting
 * of custom fields.
 */

public abstract class CachedSelectQuery extends BaseCursorStatement {

	/**
	 * Cache mode values: 0 = not yet determined, 1 = no caching, 2 = AutoCache; initialize()
	 * replaces 0 with 1 or 2, and execute() takes the AutoCache path only for 2.
	 */
	protected int cacheMode = 0;
	
	/**
	 * Sets the cache mode (0 = not yet determined, 1 = no caching, 2 = AutoCache).
	 */
	public void setCacheMode(int mode) {
		cacheMode = mode;
	}
	
	@Override
	protected void checkPrerequisites() throws Exception 
	{
		// Connection checks run only when flag bit 2 is set; without it a null or closed
		// connection passes here.
		if ((getFlags() & 2) > 0) {
			if(connection == null)
	        {
	            throw Errors.forCode(240);
	        }
	        if(!connection.isOpen())
	        {
	            throw Errors.forCode(201);
	        }
		}
	}

	/**
	 * Just extends the superclass, but will also prepare the select columns if required.
	 */
	@Override
	public void prepareExecution() throws Exception {	
		super.prepareExecution();
				
		// Select columns are set up only outside the resolve phase; they are populated later.
		if (!connection.isResolvePhase())
		{
			// Set up the select columns but wait to populate them
			initSelectColumns();
		}
		
		// Mark SELECT INTO statements
		if (hasIntoClause && request.getKind() == StatementKind.SELECTINTO)
		{
			addDirective(512, "SELECTINTO");
		}
	}
	
	
	/**
	 * Initializes the query and determines the cache mode.
	 */
	@Override
	public void initialize() throws Exception {
		// A mode set through setCacheMode is kept; only an undetermined mode is derived here.
		if (cacheMode == 0)
		{
			// AutoCache is chosen only when the request names no cache database and the
			// "autocache" setting is true; otherwise caching is turned off.
			if (request.getCacheDatabase() == null && context.getBoolean("autocache", false))
			{
				// Cache the results if no cache database was specified
				cacheMode = 2;
			}
			else
			{
				cacheMode = 1;
			}
		}	
		
		// Populate any $SelectExpr and $SelectCols
		if (request.getSelect() != null && request.getSelect().getColumns() != null) {
			new SelectExprPopulator().populate(request);
		}
		
		// Don't do anything with resolution if the table was not specified
		if (!target.isEmpty())
		{
			// Do the base class actions, which handle resolving
			super.initialize();
		}
	}
	
	/**
	 * The main execution command.
	 */
	@Override
	public ResultCursor execute() throws Exception {

		// The schema-only flag is reused below so schema-only queries always fall to the default
		// result instead of AutoCache.
		boolean schemaOnly = QueryHints.isSchemaOnly(hints);
		
		// Handle schema-only queries
		if (schemaOnly) {
			if (isTableValuedFunction(request.getSelect()))
			{
				// Only a function named ExecSp, matched case-insensitively, gets the special
				// schema result; if that builder returns null, control continues to the
				// table-valued execution path below.
				if (request.getSelect() != null && request.getSelect().getTable() != null
						&& ConfigReader.equalsIgnoreCase("ExecSp", request.getSelect().getTable().getName()))
				{
					ResultCursor execSpResult = buildExecSpResult();
					if (execSpResult != null)
					{
						return execSpResult;
					}
				}
			}
			else if (!context.getOption(QueryOption.SupportSchemaOnlyQuery, false))
			{
				// If they didn't specify a table name at all, then return the same result
				// set over the basic schema cursor.
				if (request.getSelect() != null && request.getSelect().getTableName().equals(""))
				{
					// Validate the elements of the SELECT list for proper table names
					for (NamedExpression column : request.getSelect().getColumns())
					{
						if (!StatementUtils.hasTableName(column))
						{
							throw ErrorBuilder.create(ErrorCategory.STMT,"The table name is not specified.");
						}
					}
					
					// An empty cursor with no columns and no rows serves as the base that the
					// filtered schema cursor wraps.
					ResultCursor rs = new CursorFactory(context, null).prepare(new ColumnMeta[0], new Vector<Vector>()).open();
					SchemaFilter fs = new SchemaFilter(context, null, new ColumnMeta[0]);

					fs.setOption(QueryOption.SourceResolvesFunctions, "Disable");
					
					// Create the FilteredSchemaCursor
					FilteredSchemaCursor fsc = new FilteredSchemaCursor(context, request.getStatement(), rs);
					fsc.setColumns(new ColumnMetaSet(rs.getColumns()));
					fsc.setFilter(fs);

					// Do not resolve functions with arguments to determine actual schema
					fsc.setResolveFunctions(false);
					fsc.initialize();
					
					// Return the entire basic schema cursor
					return fsc;
				}
				
				// Resolve the schema of each selected column
				QueryRequest current = request;
				SchemaCollector collector = new SchemaCollector(context.getOption(QueryOption.FlexibleSchema, false));
				collector.setSchemaContext(current.getStatement().getSchemaContext());
				collector.setProvider(connection.getSchemaProvider());
				NodeList columns = current.getStatement().getColumns();
				ColumnResolver resolver = createColumnResolver(context, current.getStatement());
				// Columns are resolved in select-list order and the first collected error stops
				// the loop.
				for (int i = 0; i < columns.size(); i++)
				{
					resolver.resolve((NamedExpression) columns.get(i), collector);
					if (collector.getError() != null)
					{
						throw collector.getError();
					}
				}
				// With no ExecSp parameter the schema is returned as an empty cursor; otherwise
				// the parameter is passed on so the cursor can carry it.
				if (execSpParameter == null)
				{
					return new CursorFactory(connection, null).prepare(collector.getSchema().toColumns(), new Vector<Vector>()).open();
				}
				return new CursorFactory(context, null).openFor(request, collector.getSchema(), null, execSpParameter);
			}
		}
		
		// Execute table-valued function queries directly
		if (!target.isEmpty() && usesExecSp(request))
		{
			StatementExecutor helper = new ExecSpExecutor(connection, context.getExecutionSettings());
			
			executionPlan = helper.prepare(new ExecutionRequest(request, getParameters(), null, null));
			
			return helper.execute(executionPlan, resultHandler, getOptions());
		}
			
		if (schemaQuery)
		{
			QueryRequest resolved = getResolvedRequest();

            BasicSchemaCursor basicSchemacursor = new BasicSchemaCursor(context, resolved.getStatement(), new ArrayList());
            basicSchemacursor.setExpressions(expressions);
            
            return new CursorFactory(context, basicSchemacursor).prepare(new SchemaSpec(), resolved.getStatement(), true).open();
		}
		
		// The UserViews schema name comes from the connection property and falls back to
		// "UserViews" when null or empty.
		String tn = connection.getProperty("UserViewsSchemaName");
		if (ConfigReader.isNullOrEmpty(tn))
		{
			tn = "UserViews";
		}
		
		SchemaNameMatcher tm = new SchemaNameMatcher(tn);
		tm.visit(request);
		
		// Is this a query against a UserViews schema?
		if (schemaOnly || tm.wasMatched()  || cacheMode != 2)
		{
			// If this is a schema only query, a UserViews schema query or AutoCache is off, do the default processing here
			return createDefaultResult();
		}
		
		// Auto Cache Processing Start
		
		NodeList tables = StatementUtils.collectTables(request.getStatement());
		
		// Cache each base table
		try
		{
			// Every base table is refreshed before the local query runs; one failure aborts the
			// whole query with an AutoCache error.
			for(int i = 0; i < tables.size(); i++) 
			{
				TableReference table = (TableReference)tables.get(i);
				
				cacheTable(table);
			}		
		}
		catch(Exception ex)
		{
			throw ErrorBuilder.create(ErrorCategory.STMT,"AutoCache execution failed. Please delete the cache data or disable AutoCache and try again. Error:{0}", ex, ConfigReader.getErrorMessage(ex));
		}
		
		// Now do local query
		LocalQueryCommand localQuery = new LocalQueryCommand();

		// Save the resolved statement for later use in the outer query.
		QueryRequest resolved = (QueryRequest)request.clone();

		IdentifierRules rules = IdentifierRules.create(context.getIdentifierSettings(), null, null);
		
		// Map the cache column keys to the actual fields
		int rc = tables.size();
		Hashtable keyToCacheName = new Hashtable();
		Hashtable cacheNameToField = new Hashtable();
		AggregateMap aggregates = new AggregateMap();
		
		// For each cached column, keyToCacheName maps the normalized "table[column]" key to the mapped cache
		// name, and cacheNameToField maps that cache name back to its column metadata.
		for(int ti = 0; ti < rc; ti++) 
		{
			TableReference table = (TableReference)tables.get(ti);
			
			// Get the list of columns
			ColumnCollection cols = ConnectionStringParser.getColumns(context, table.getCatalog(), table.getSchema(), table.getName());
	
			for(int f = 0; f < cols.count(); f++) 
			{
				ColumnMeta field = cols.itemAt(f);
				
				// keyToCacheName is passed in while it is still being filled, so the mapper sees the names
				// already taken by earlier columns.
				String Mapped = ColumnKeyMapper.mapColumn(keyToCacheName, table, field.getColumnName(), rules.quote, !rules.caseSensitive);
				String FieldName = table.getFullName() + "[" + field.getColumnName() + "]";
				
				// Save in lookup tables
				keyToCacheName.put(ConfigReader.normalizeKey(FieldName), Mapped);
				cacheNameToField.put(Mapped, field);
				
				// Add to array of tables and exprs
				aggregates.addColumn(table.getCatalog(), table.getSchema(), table.getName(), field.getColumnName());
				aggregates.addMapping(table.getCatalog(), table.getSchema(), table.getName(), field.getColumnName(), Mapped);
			}
		}	
		
		// Set aggregates and resolved statement in cursor
		aggregates.applyTo(resolved);
		
		// Now Synch table - Inner query
		SyncCommand sync = new SyncCommand();
		sync.setMode(1);
		sync.setRequest(resolved);
		
		localQuery.setSource(connection);
		localQuery.setRequest(resolved);
		localQuery.setParameters(getParameters());
		localQuery.setMode(1);
		localQuery.prepare();
	
		// Make sure the cursor has the correct connection
		localQuery.setDataConnection(context.openConnection(false));
				
		// Execute query
		ResultCursor cursor = localQuery.execute(resultHandler);
		
		// Get the new schema
		ColumnMeta[] newSchema = cursor.getColumns();
		ColumnMeta[] filteredSchema = new ColumnMeta[newSchema.length];
		
		// Rewrite the request if needed
		QueryRequest rewritten = request;
		// The request is rewritten here only to read the output column names; the cached query has
		// already run.
		if (request.getSelect() != null && request.getSelect().needsRewrite())
		{
			rewritten = QueryRewriter.rewrite(request, this);
		}
		
		// Take the request list so we can apply original column/table names
		NodeList fields = rewritten.getStatement().getColumns();
		
		// Construct a new schema and transfer the actual columns in
		for(int i = 0; i < newSchema.length; i++) 
		{
			NamedExpression selectColumn = (NamedExpression)fields.get(i);
			ColumnMeta outCol = newSchema[i];
			
			// We have to check to see if there was a field defined by AutoCache, otherwise it was a custom field
			ColumnMeta mappedColumn = (ColumnMeta)cacheNameToField.get(outCol.getColumnName());
			
			// Is this a custom field?
			if (mappedColumn == null)
			{
				// Use the alias if there is one
				String cn = (selectColumn.hasAlias()) ? selectColumn.getAlias() : selectColumn.getName();
				
				tn = selectColumn.getName();
				filteredSchema[i] = ColumnDescriptor.create(i, null, null, tn, cn, outCol);
			}
			else
			{
				// This column came from one of the cached tables. Take the table name from the request
				// if it specifies one, otherwise from the mapped field.
				String cn = (selectColumn.hasAlias()) ? selectColumn.getAlias() : selectColumn.getName();
				
				// A table named in the request wins; otherwise the cached column's own table name
				// is used.
				tn = (selectColumn.getTable() == null) ? mappedColumn.getTableName() : selectColumn.getTable().getName();
				
				// Construct the column in the filtered schema
				filteredSchema[i] = ColumnDescriptor.create(i, mappedColumn.getTableName(), tn, selectColumn.getName(), cn, mappedColumn);
			}
		}
		
		// Construct a wrapper cursor
		return new MappedResultCursor(context, cursor, filteredSchema);
	}
	
	/**
	 * Loads the default result ahead of execute only when AutoCache is off: with AutoCache the rows come from the cache.
	 */
	@Override
	protected void loadResult() throws Exception {
		if (cacheMode != 2) super.loadResult();
	}
	
	/**
	 * Applies the specified request to the statement.
	 */
	@Override
	public void applyRequest(QueryRequest request)
		throws Exception
	{
		super.applyRequest(request);
	}
	
	/**
	 * Refreshes the cache for a single table.
	 */
	private void cacheTable(TableReference table) throws Exception 
	{
		// Select all columns of the table
		SelectBuilder select = SelectBuilder.create();
		
		// The built statement selects every column of the single table, so the whole table is
		// cached.
		TableSelectItem allColumns = new TableSelectItem(null);
		allColumns.setTable(table);
		select.add(allColumns);
		QueryRequest r = QueryRequest.fromStatement(select.build());
		
		CacheCommand cacheCommand = new CacheCommand(false);
		cacheCommand.setSource(connection);
		cacheCommand.setRequest(r);
		cacheCommand.setMode(1);
		cacheCommand.prepare();
		
		// If the table doesn't exist in the database, force a refresh
		if (connection.findTables(table.getCatalog(), table.getSchema(), table.getName()).length == 0)
		{
			if (cacheCommand.cacheOptions != null)
			{
				cacheCommand.cacheOptions.forceRefresh = true;
			}
		}

		// Cache tolerance comes from "CacheTolerance" and defaults to 600.
		cacheCommand.cacheTolerance = context.getInt("CacheTolerance", 600);
		
		// Driver and connection string fall back to the context cache settings only when left
		// empty.
		if (cacheCommand.cacheOptions != null && ConfigReader.isNullOrEmpty(cacheCommand.cacheOptions.driver))
		{
			cacheCommand.cacheOptions.driver = context.getCacheSettings().getDriver();
		}
		
		if (cacheCommand.cacheOptions != null && ConfigReader.isNullOrEmpty(cacheCommand.cacheOptions.connectionString))
		{
			cacheCommand.cacheOptions.connectionString = context.getCacheSettings().getConnectionString();
		}
		
		// The refresh result is consumed by a ResultSink and not returned.
		cacheCommand.execute(new ResultSink());
	}
	
	/**
	 * Resolves the request.
	 */
	protected QueryRequest getResolvedRequest()
		throws Exception	
	{
		return resolveRequest(null);
	}
	
	/**
	 * Resolves the statement and rewrites it if needed.
	 */
	protected QueryRequest resolveRequest(String schemaName)
		throws Exception
	{
		// The statement is resolved before the rewrite check, so the rewrite works on resolved
		// columns.
		resolve();
		
		QueryRequest rs = request;
		
		if (request.getSelect() != null && request.getSelect().needsRewrite())
		{
			rs = QueryRewriter.rewrite(request, this);
		}
		
		return rs;		
	}
	
	/**
	 * Supplies the default result.
	 */
	protected abstract ResultCursor createDefaultResult() throws Exception;
	
	/**
	 * Executes an ExecSp table-valued function query.
	 */
	private ResultCursor buildExecSpResult() 
		throws Exception
	{
		if (request.getSelect() != null)
		{
			TableReference table = request.getSelect().getTable();
			
			if (table != null && table.isFunction() && ConfigReader.equalsIgnoreCase("ExecSp", table.getName()))
			{	
				java.util.List parameters = table.getFunctionCall().getArguments();
				
				// ExecSp needs at least one argument; only the first is parsed, the rest are
				// ignored.
				if (parameters == null || parameters.size() <= 0)
				{
					throw ErrorBuilder.create(ErrorCategory.STMT,"There are no parameters specified in the ExecSP TableValueFunction.");
				}
				
				Expression param = (Expression)parameters.get(0);
				execSpParameter = ExecSpHandler.parseParameter(param);
			}
		}
		
		// Executes with whatever parameter is stored, even when no ExecSp table was matched here.
		return ExecSpHandler.execute(connection, request, execSpParameter);
	}
	
	/**
	 * Follows derived tables down through their subqueries until a function table is found or the
	 * chain ends.
	 */
	private static boolean isTableValuedFunction(SelectStatement node)
	{
		if (node != null)
		{
			TableReference table = node.getTable();
			
			if (table != null)
			{
				if (table.isDerived())
				{
					return isTableValuedFunction(table.getSubquery());
				}
				else if (table.isFunction())
				{
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Returns true if the table being queried is a table-valued function.
	 */
	private static boolean usesExecSp(QueryRequest r) 
	{
		if (r.getSelect() != null)
		{
			TableReference table = r.getSelect().getTable();
					
			if (table != null && table.isFunction())
			{	
				return true;
			}
		}
		
		return false;
	}

	/**
	 * Simple visitor to determine if the input query references a table in the specified schema.
	 */
	class SchemaNameMatcher extends QueryVisitor
	{
		private boolean matched;
		private String schemaName;
		
		public SchemaNameMatcher(String schemaName)
		{
			this.schemaName = schemaName;
			this.matched = false;
		}
		
		public boolean wasMatched()
		{
			return matched;
		}
		
		@Override
		protected TableReference matchTable(TableReference table) 
			throws Exception
		{
			// Matches on the schema name case-insensitively, and the visit still continues into
			// the base matcher.
			if(ConfigReader.equalsIgnoreCase(table.getSchema(), schemaName))
			{
				matched = true;
			}
			
			return super.matchTable(table);
		}
	}
}
