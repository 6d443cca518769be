package DalroTro;

/**
 * Statement that carries raw query text.
 */
public class QueryToken extends BaseStatement
{
	private String 
		queryText;
	
	public QueryToken(StatementContext c)
	{
		super(c);
	}
	
	public String getQueryText() 
	{
		return queryText;
	}
	
	@Override
	public void run(ExecutionCallback cb)
		throws Exception
	{
	}
	
	public QueryToken(TokenStream ts, StatementContext c)
		throws Exception
	{
		super(c);
		
		// The first token is always discarded; if the next one is QUERY, the token after it holds
		// the text.
		ts.next();    // skip the leading token
		Token idt = ts.next();    // QUERY identifier or the query text itself
		
		if(idt.is("QUERY") == true)
		{
			queryText = ts.next().text;
		}
		else
		{
			queryText = idt.text;
		}
	}	
	
	@Override
	public Object clone()
	{
		// The copy is built with a null context and then takes its state from copyFrom.
		QueryToken dup = new QueryToken(null);
		dup.copyFrom(this);
		return dup;
	}
	
	@Override
	protected void copyFrom(BaseStatement org)
	{
		super.copyFrom(org);
		queryText = ((QueryToken)org).queryText;
	}
	
}
