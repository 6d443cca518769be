package DalroTro;

// Is told of each statement a dialect writes for its target, before it is translated (BaseDialect.listener).
public interface StatementListener {
  void onStatement(SqlStatement statement);
}
