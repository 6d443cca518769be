package DalroTro;

// A statement running on a cache target's JDBC connection, with its result set when it gave one.
public class StatementHandle {
  final java.sql.Statement statement;
  final java.sql.ResultSet resultSet;
  final int updateCount;

  StatementHandle(java.sql.Statement statement, java.sql.ResultSet resultSet, int updateCount) {
    this.statement = statement;
    this.resultSet = resultSet;
    this.updateCount = updateCount;
  }

  public void close() throws java.sql.SQLException {
    // Per JDBC, closing the statement also closes its current result set.
    statement.close();
  }
}
