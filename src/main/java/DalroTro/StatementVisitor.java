package DalroTro;

// Visits the statement nodes of a parsed statement (BaseStatement.accept); the code also calls it
// Visitor and QueryVisitor.
public interface StatementVisitor {
  /**
   * Each node arrives as a BaseStatement, so the visitor checks its class itself.
   */
  void visit(BaseStatement statement) throws Exception;
}
