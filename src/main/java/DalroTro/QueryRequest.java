package DalroTro;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

// A parsed statement of any kind with its text and parameter count; the code also calls it
// SqlStatement, SqlQuery and ParsedStatement.
public class QueryRequest implements Cloneable {
  /**
   * Not final: the kind can be set after parsing, and the block getters below follow it.
   */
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
  /** CREATE TABLE IF NOT EXISTS. */
  boolean ifNotExists;

  QueryRequest(StatementKind kind, String sqlText) {
    this.kind = kind;
    this.sqlText = sqlText;
  }

  /**
   * A copy of the statement for one run (LocalViewCommand, CreateTableStatement); the statement
   * binds the parameter values itself, and the driver passes no options or callback (null).
   */
  QueryRequest(QueryRequest statement, ParameterList parameters, Object options, Object callback) {
    // parameters, options and callback are not read, and the source's variables are not copied,
    // unlike clone.
    this(statement.kind, statement.sqlText);
    copyFrom(statement);
  }

  /** Takes the source's syntax tree (shared) and its lists (copied); not its variables. */
  private void copyFrom(QueryRequest source) {
    // select and criteria are shared, so a change to the tree shows in both requests.
    select = source.select;
    table = source.table;
    objectName = source.objectName;
    // addAll appends, which gives an equal list only because a new request's lists start empty;
    // the elements are shared.
    columnNames.addAll(source.columnNames);
    rows.addAll(source.rows);
    assignments.addAll(source.assignments);
    criteria = source.criteria;
    columnDefinitions.addAll(source.columnDefinitions);
    viewQuery = source.viewQuery;
    parameterCount = source.parameterCount;
    ifNotExists = source.ifNotExists;
  }

  /** Parses the text on its own, with no connection: table names are kept as written, not looked up. */
  public static QueryRequest parse(String sql) throws java.sql.SQLException {
    // With no connection context, names are not resolved against any schema.
    return SqlParser.parse(sql, new StatementContext(null, null));
  }

  public StatementKind getKind() { return kind; }
  /** The kind of the statement (as getKind; the report handler reads it by this name). */
  public StatementKind getType() { return kind; }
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
  /** The WHERE of UPDATE or DELETE (as getCriteria). */
  public AbstractHandler getWhereClause() { return criteria; }
  /** The name of the table the statement changes (INSERT, UPSERT, UPDATE, DELETE), or null. */
  public String getTableName() { return table == null ? null : table.getName(); }
  /** The columns of CREATE TABLE. */
  public List<ColumnMeta> getColumnDefinitions() { return columnDefinitions; }
  public String getViewQuery() { return viewQuery; }
  public int getParameterCount() { return parameterCount; }
  /** Values worked out from the statement for the provider's use (SelectExprPopulator: $SelectExpr, $SelectCols). */
  private final Hashtable<String, String> variables = new Hashtable<String, String>();

  /** A SELECT built in code (SelectBuilder), with its text written out. */
  public static QueryRequest fromStatement(SelectStatement select) {
    StringBuilder text = new StringBuilder("SELECT ");
    // Each column is written by its string form, joined by ", "; with no columns the text is only
    // "SELECT ".
    for (int i = 0; i < select.getColumns().size(); i++) text.append(i > 0 ? ", " : "").append(select.getColumns().get(i));
    // Only the select list and table name reach the text; alias, joins, WHERE and the other
    // clauses live only in select.
    if (select.getTable() != null) text.append(" FROM ").append(select.getTableName());
    // parameterCount stays 0 for a built SELECT.
    QueryRequest request = new QueryRequest(StatementKind.SELECT, text.toString());
    request.select = select;
    return request;
  }

  /** The SQL text (as getSqlText). */
  public String sqlText() { return sqlText; }
  /** The SELECT (as getSelect); selectBlock, innerStatement and getStatement are the names the SELECT classes use. */
  public SelectStatement selectBlock() { return select; }
  public SelectStatement innerStatement() { return select; }
  public SelectStatement getStatement() { return select; }
  /** The second part of a compound SELECT (UNION ...): the parser reads none, so null. */
  public SelectStatement compoundBlock() { return null; }
  /** The statement when it is of that kind, else null. */
  public QueryRequest insertBlock() { return kind == StatementKind.INSERT ? this : null; }
  public QueryRequest updateBlock() { return kind == StatementKind.UPDATE ? this : null; }
  public QueryRequest deleteBlock() { return kind == StatementKind.DELETE ? this : null; }
  public QueryRequest upsertBlock() { return kind == StatementKind.UPSERT ? this : null; }
  public QueryRequest executeBlock() { return kind == StatementKind.EXECUTE ? this : null; }
  /** The statement when it is CREATE, ALTER or DROP LOCAL VIEW (LocalViewCommand), else null. */
  public QueryRequest getCreateView() { return kind == StatementKind.CREATEVIEW ? this : null; }
  public QueryRequest getAlterView() { return kind == StatementKind.ALTERVIEW ? this : null; }
  public QueryRequest getDropTarget() { return kind == StatementKind.DROPVIEW ? this : null; }
  /** What CREATE, ALTER or DROP names: "LOCAL VIEW" or "TABLE"; null for other statements. */
  public String getObjectType() {
    return kind == StatementKind.CREATETABLE ? "TABLE"
        : kind == StatementKind.CREATEVIEW || kind == StatementKind.ALTERVIEW || kind == StatementKind.DROPVIEW ? "LOCAL VIEW" : null;
  }
  /** CREATE TABLE's name and columns, or null for other statements. */
  public CreateTableDefinition getCreateTable() { return kind == StatementKind.CREATETABLE ? new CreateTableDefinition(this) : null; }
  /** The statement when it is an updategram (its XML is getText), else null. */
  public QueryRequest getUpdategramData() { return kind == StatementKind.UPDATEGRAM ? this : null; }
  /** The OUTPUT clause of a write statement: the parser reads none, so null. */
  public OutputClause getOutput() { return null; }
  /** The statement's text (as getSqlText). */
  public String getText() { return sqlText; }
  /** The cache database the statement names for its rows: the parser reads no such clause, so null. */
  public String getCacheDatabase() { return null; }

  public String getVariable(String name) { return variables.get(name); }
  public void setVariable(String name, String value) { variables.put(name, value); }

  /** A copy that shares the syntax tree and has its own variables. */
  @Override
  public Object clone() {
    // Built through the constructor rather than super.clone, which would share the final lists and
    // the variables table with this request.
    QueryRequest copy = new QueryRequest(kind, sqlText);
    copy.copyFrom(this);
    // Unlike the run copy, the clone also takes the variables, in a table of its own.
    copy.variables.putAll(variables);
    return copy;
  }
}
