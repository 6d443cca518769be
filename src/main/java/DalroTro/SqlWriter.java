package DalroTro;

// Writes the statement nodes of a cache target (CreateTableNode, DropStatement, AlterStatement) as SQL
// text, names quoted by the dialect's options (QueryBuilder).
public class SqlWriter {
  private QueryBuilder options;
  private final StringBuilder text = new StringBuilder();

  public SqlWriter(QueryBuilder options) {
    this.options = options;
  }

  /** A writer that quotes every name with the double quote. */
  public static SqlWriter create() {
    QueryBuilder options = new QueryBuilder("\"");
    options.quoteIdentifiers = true;
    return new SqlWriter(options);
  }

  public void setOptions(QueryBuilder options) {
    this.options = options;
  }

  /** No flags are defined (BaseStatement): the writer takes none. */
  public void setFlags(int flags) {
  }

  public SqlWriter append(BaseStatement node) {
    if (node instanceof CreateTableNode) {
      CreateTableNode create = (CreateTableNode) node;
      // getPersistence must not be null. An empty one writes "CREATE TABLE", and "TEMPORARY"
      // writes "CREATE TEMPORARY TABLE".
      text.append("CREATE ").append(create.getPersistence().isEmpty() ? "" : create.getPersistence() + " ")
          .append("TABLE ").append(name(create.getTarget())).append(" (");
      for (int i = 0; i < create.getColumns().size(); i++) {
        // Column texts are written as given, joined by ", ". With no columns this gives "()".
        text.append(i > 0 ? ", " : "").append(create.getColumns().get(i).getText());
      }
      text.append(")");
    } else if (node instanceof DropStatement) {
      DropStatement drop = (DropStatement) node;
      // For example, schema s and table t with IF EXISTS give DROP TABLE IF EXISTS "s"."t".
      text.append("DROP TABLE ").append(drop.isIfExists() ? "IF EXISTS " : "").append(name(drop.getTarget()));
    } else if (node instanceof AlterStatement) {
      AlterStatement alter = (AlterStatement) node;
      // Only ADD is written, followed by the action's column DDL as it stands.
      text.append("ALTER TABLE ").append(name(alter.getTarget())).append(" ADD ").append(alter.getAction().getColumnDdl());
    } else {
      // Any other node kind fails here, and a null node fails with a NullPointerException from
      // getClass.
      throw new IllegalArgumentException("No SQL is written for a " + node.getClass().getSimpleName() + ".");
    }
    // Returning this lets calls chain into toSql, as SqlTranslator does.
    return this;
  }

  /** A name quoted as the options say. */
  public String quote(String name) {
    return options.quote(name);
  }

  /** The table's catalog, schema and name, each quoted, those given joined by dots. */
  public String name(TableName table) {
    StringBuilder name = new StringBuilder();
    for (String part : new String[] {table.getCatalog(), table.getSchema()}) {
      // A null or empty catalog or schema is left out along with its dot. Schema s and table t
      // give "s"."t".
      if (!ConfigReader.isNullOrEmpty(part)) name.append(quote(part)).append('.');
    }
    return name.append(quote(table.getTable())).toString();
  }

  public String toSql() {
    return text.toString();
  }
}
