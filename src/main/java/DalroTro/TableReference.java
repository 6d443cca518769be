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
}
