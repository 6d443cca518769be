/*
 * Runs CREATE, ALTER or DROP LOCAL VIEW statements by compiling the statement through the schema
 * manager and executing the resulting plan, after initialize has logged an audit entry.
 */
package DalroTro;

class LocalViewCommand extends BaseCursorStatement {
  private QueryRequest plan;
  @Override
  public void initialize() throws Exception {
    super.initialize();

    if(auditEnabled) {
      // The audit name follows the first clause present, checked as create, then alter, then drop;
      // a drop of any other object type stays Unknown.
      String opName = "Unknown";
      if(statement.getCreateView() != null)
        opName = "CREATE LOCAL VIEW";
      else if (statement.getAlterView() != null)
        opName = "ALTER LOCAL VIEW";
      else if (statement.getDropTarget() != null && ConfigReader.equalsIgnoreCase(statement.getDropTarget().getObjectType(), "LOCAL VIEW"))
        opName = "DROP LOCAL VIEW";
      audit.log(4096, opName);
    }
  }
  
  @Override
  public ResultCursor execute() throws Exception {
   
    QueryRequest qry = new QueryRequest(statement, parameters, null, null);
    
    SchemaManager scm = getSchemaManager();
    // The compiled plan is kept in a field after execute returns.
    plan = scm.compile(qry);

    return scm.execute(plan, context, getOptions());
  }
}
