package DalroTro;

// Pushes the rows of the SELECT held as the context's "query" object (FeedSubmitter's feed lookup); no other name in the code.
public class ReportProcessor implements Operation {
  @Override
  public void execute(ServiceContext context) throws ProviderException {
    // The context must hold a QueryRequest under "query" and a ProviderConnection under
    // "connection".
    QueryRequest query = (QueryRequest) context.getObject("query");
    for (ConnectionSettings row : QueryRunner.run(query.getSqlText(), (ProviderConnection) context.getObject("connection"))) {
      for (String name : row.getNames()) {
        // Every column of the row becomes an attribute of the row pushed next.
        context.setTagAttribute(name, row.get(name));
      }
      context.push();
    }
  }
}
