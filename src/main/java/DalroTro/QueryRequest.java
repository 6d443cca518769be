package DalroTro;

import java.util.ArrayList;
import java.util.List;

// A parsed statement of any kind with its text and parameter count; the code also calls it
// SqlStatement, SqlQuery and ParsedStatement.
public class QueryRequest {
  StatementKind kind;
  final String sqlText;
  SelectStatement select;
  /** The table that INSERT, UPSERT, UPDATE and DELETE change. */
  TableReference table;
  /** The name of the procedure, view or new table. */
  String objectName;
  final List<String> columnNames = new ArrayList<String>();
  final List<Expression[]> rows = new ArrayList<Expression[]>();
  /** UPDATE's SET items and EXECUTE's parameters, as name and expression. */
  final List<NamedExpression> assignments = new ArrayList<NamedExpression>();
  AbstractHandler criteria;
  final List<ColumnMeta> columnDefinitions = new ArrayList<ColumnMeta>();
  /** The SELECT text of CREATE or ALTER LOCAL VIEW. */
  String viewQuery;
  int parameterCount;

  QueryRequest(StatementKind kind, String sqlText) {
    this.kind = kind;
    this.sqlText = sqlText;
  }

  /** Parses the text on its own, with no connection: table names are kept as written, not looked up. */
  public static QueryRequest parse(String sql) throws java.sql.SQLException {
    return SqlParser.parse(sql, new StatementContext(null, null));
  }

  public StatementKind getKind() { return kind; }
  public String getSqlText() { return sqlText; }
  public SelectStatement getSelect() { return select; }
  public TableReference getTable() { return table; }
  public String getObjectName() { return objectName; }
  /** The column list of INSERT or UPSERT. */
  public List<String> getColumnNames() { return columnNames; }
  /** The VALUES rows of INSERT or UPSERT. */
  public List<Expression[]> getRows() { return rows; }
  public List<NamedExpression> getAssignments() { return assignments; }
  /** The WHERE of UPDATE or DELETE. */
  public AbstractHandler getCriteria() { return criteria; }
  /** The columns of CREATE TABLE. */
  public List<ColumnMeta> getColumnDefinitions() { return columnDefinitions; }
  public String getViewQuery() { return viewQuery; }
  public int getParameterCount() { return parameterCount; }
}
