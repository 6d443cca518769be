package DalroTro;

public class TableReference extends BaseStatement
{
	private String name;
	
	/**
	 * Throws if the definition cannot supply table info; the reference is registered only after
	 * the name is set.
	 */
	public TableReference(TableDefinition definition, StatementContext context) throws Exception
	{
		super(context);

		definition.getTableInfo();
		
		this.name = definition.getTableInfo().name;
		
		TableRegistry.register(this, definition);
	}
	
	private TableReference(StatementContext context)
	{
		super(context);
	}
	
	public String getName()
	{
		return this.name;
	}

	@Override
	public void accept(StatementVisitor visitor) throws Exception
	{
		// NOP
	}

	@Override
	public Object clone()
	{
		// Passes a null context; copyFrom then fills the base state and the name from the source.
		TableReference result = new TableReference(null);
		result.copyFrom(this);
		return result;
	}

	@Override
	protected void copyFrom(BaseStatement source)
	{
		super.copyFrom(source);

		this.name = ((TableReference)source).name;
	}
	/** The schema definition the reference was made from, or null. */
	public TableDefinition tableInfo()
	{
		return TableRegistry.definitionOf(this);
	}

	public String getCatalog()
	{
		return tableInfo() == null ? null : tableInfo().getCatalog();
	}

	public String getSchema()
	{
		return tableInfo() == null ? null : tableInfo().getSchema();
	}

	/** The name with its schema before it, as schema.name, when it has one. */
	public String getFullName()
	{
		return getSchema() == null ? name : getSchema() + "." + name;
	}

	/** Whether the table's rows are given in the statement ((VALUES ...) AS name). */
	public boolean isDerived()
	{
		return this instanceof DerivedTable;
	}

	/** The SELECT of a derived table given as a subquery: the parser reads none, so null. */
	public SelectStatement getSubquery()
	{
		return null;
	}

	/** Whether the table is a table-valued function call: the parser reads none, so false. */
	public boolean isFunction()
	{
		return false;
	}

	/** The call of a table-valued function, or null. */
	public FunctionCall getFunctionCall()
	{
		return null;
	}
}
