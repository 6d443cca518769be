/*
 * Reads a single SQL statement into a QueryRequest by recursive descent over a TokenStream.
 * parse() builds the stream and a private parser, and statement() picks a branch from the first
 * token. Each branch consumes tokens and fills the request's fields. Expressions go through a
 * chain of methods from loosest to tightest binding: expression, and, not, comparison, additive,
 * multiplicative, unary, primary. Every method shares the stream's position and the parameter
 * numbering, so '?' and '@name' are numbered in order of first appearance across the whole
 * statement. Table names are resolved through the context while parsing, so an unknown table fails
 * here.
 */
package DalroTro;

import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

// The SQL parser: reads one statement from a TokenStream into a QueryRequest and its syntax tree.
public class SqlParser {
  /**
   * Words that isReserved reports; primary() will not read one of these followed by '(' as a
   * function call.
   */
  private static final Set<String> RESERVED = Set.of("SELECT", "FROM", "WHERE", "AND", "OR", "NOT", "IN", "LIKE",
      "IS", "NULL", "AS", "ON", "JOIN", "INNER", "LEFT", "RIGHT", "OUTER", "CROSS", "GROUP", "ORDER", "BY",
      "HAVING", "LIMIT", "OFFSET", "UNION", "VALUES", "INSERT", "UPDATE", "DELETE", "SET", "INTO", "DISTINCT",
      "ASC", "DESC", "BETWEEN", "TRUE", "FALSE", "UPSERT", "EXECUTE", "EXEC", "CREATE", "ALTER", "DROP", "TABLE");

  private final TokenStream tokens;
  private final StatementContext context;
  private final Map<String, Integer> namedParameters = new HashMap<String, Integer>();
  /**
   * The highest parameter number handed out so far; parse() copies it onto the request.
   */
  private int parameterCount;

  private SqlParser(TokenStream tokens, StatementContext context) {
    this.tokens = tokens;
    this.context = context;
  }

  /**
   * Upper-cases first, so the check ignores case; a null word throws NullPointerException.
   */
  public static boolean isReserved(String word) {
    return RESERVED.contains(word.toUpperCase());
  }

  /** Parses one statement (a trailing ';' is allowed); tables named in it are looked up in the context's schema. */
  public static QueryRequest parse(String sql, StatementContext context) throws SQLException {
    // An XML updategram is not SQL: UpdategramsCommand reads its text.
    if (sql.trim().startsWith("<")) return new QueryRequest(StatementKind.UPDATEGRAM, sql);
    TokenStream tokens = new TokenStream(sql);
    SqlParser parser = new SqlParser(tokens, context);
    QueryRequest request = parser.statement();
    // An optional single ';' is consumed so the end-of-input check below can pass.
    tokens.accept(";");
    // Any token left over is an error, so two statements joined by ';' are refused.
    if (!tokens.atEnd()) throw tokens.error("Unexpected " + tokens.peek() + " after the end of the statement.");
    // Set only after parsing, because numbers are handed out while the statement is read.
    request.parameterCount = parser.parameterCount;
    return request;
  }

  private QueryRequest statement() throws SQLException {
    Token first = tokens.peek();
    // Taken before any token is consumed.
    String sql = tokens.getText();
    if (first.is("SELECT")) {
      QueryRequest request = new QueryRequest(StatementKind.SELECT, sql);
      request.select = select();
      return request;
    }
    if (first.is("INSERT") || first.is("UPSERT")) return insert();
    if (first.is("UPDATE")) return update();
    if (first.is("DELETE")) return delete();
    if (first.is("EXECUTE") || first.is("EXEC")) return execute();
    if (first.is("CREATE") || first.is("ALTER") || first.is("DROP")) return definition();
    // These are skipped token by token up to ';' or the end, so parse's trailing checks still pass
    // on them.
    if (first.is("BEGIN") || first.is("COMMIT") || first.is("ROLLBACK") || first.is("SET")) {
      while (!tokens.atEnd() && !tokens.peek().is(";")) tokens.next();
      return new QueryRequest(StatementKind.IGNORED, sql);
    }
    throw tokens.error("Expected a statement (SELECT, INSERT, UPDATE, DELETE, UPSERT, EXECUTE, CREATE, ALTER or DROP) but found " + first + ".");
  }

  /**
   * Clauses are read once each in a fixed order: columns, FROM with joins, WHERE, GROUP BY,
   * HAVING, ORDER BY, LIMIT, OFFSET.
   */
  private SelectStatement select() throws SQLException {
    SelectStatement select = new SelectStatement();
    tokens.expect("SELECT");
    select.distinct = tokens.accept("DISTINCT");
    do {
      select.columns.add(selectItem());
    } while (tokens.accept(","));
    if (tokens.accept("FROM")) {
      // A one-element array serves as an out-parameter, because tableSource returns the table and
      // also sets the alias.
      String[] alias = new String[1];
      select.table = tableSource(alias);
      select.alias = alias[0];
      // A bare JOIN means INNER; INNER or CROSS must be followed by JOIN; LEFT takes an optional
      // OUTER. Any other token ends the loop.
      while (true) {
        String type;
        if (tokens.accept("JOIN")) {
          type = "INNER";
        } else if (tokens.peek().is("INNER") || tokens.peek().is("CROSS")) {
          // Upper-cased so that the CROSS check below matches whatever case was typed.
          type = tokens.next().text.toUpperCase();
          tokens.expect("JOIN");
        } else if (tokens.accept("LEFT")) {
          type = "LEFT";
          tokens.accept("OUTER");
          tokens.expect("JOIN");
        } else {
          break;
        }
        String[] joinAlias = new String[1];
        TableReference table = tableSource(joinAlias);
        AbstractHandler on = null;
        // Only CROSS goes without ON; every other join must have an ON condition.
        if (!type.equals("CROSS")) {
          tokens.expect("ON");
          on = condition();
        }
        select.joins.add(new SelectStatement.Join(type, table, joinAlias[0], on));
      }
    }
    if (tokens.accept("WHERE")) select.criteria = condition();
    if (tokens.accept("GROUP")) {
      tokens.expect("BY");
      do {
        select.groupBy.add(expression());
      } while (tokens.accept(","));
    }
    if (tokens.accept("HAVING")) select.having = condition();
    if (tokens.accept("ORDER")) {
      tokens.expect("BY");
      do {
        Expression item = expression();
        // DESC marks the item descending; otherwise an optional ASC is consumed and ascending is
        // the default.
        boolean descending = tokens.accept("DESC");
        if (!descending) tokens.accept("ASC");
        select.orderBy.add(new SelectStatement.SortItem(item, descending));
      } while (tokens.accept(","));
    }
    if (tokens.accept("LIMIT")) {
      select.limit = count("LIMIT");
      // OFFSET is only looked for after LIMIT, so an OFFSET with no LIMIT is not read here.
      if (tokens.accept("OFFSET")) select.offset = count("OFFSET");
    }
    return select;
  }

  /** The count of LIMIT or OFFSET: a whole number or a parameter. */
  private Expression count(String clause) throws SQLException {
    // For LIMIT 10 OFFSET ?, this gives a NUMBER literal "10" and then the next parameter number.
    Token token = tokens.peek();
    if (token.kind == Token.PARAMETER) return parameter(tokens.next());
    // The text must be digits only, so 2.5 fails here; -1 fails too, because its first token is
    // the '-' symbol.
    if (token.kind != Token.NUMBER || !token.text.matches("\\d+")) {
      throw tokens.error(clause + " takes a whole number, not " + token + ".");
    }
    tokens.next();
    return new Literal(ValueType.NUMBER, token.text);
  }

  /** '*', 'name.*', a column with its alias, or an expression with its alias (named by its text when it has none). */
  private NamedExpression selectItem() throws SQLException {
    if (tokens.accept("*")) {
      return new WildcardColumn(null);
    }
    // Looks three tokens ahead for name . * before falling back to an ordinary expression.
    if (tokens.peek().isName() && tokens.peek(1).is(".") && tokens.peek(2).is("*")) {
      String qualifier = tokens.next().text;
      tokens.next();
      tokens.next();
      return new WildcardColumn(qualifier);
    }
    Expression expression = expression();
    String alias = null;
    if (tokens.accept("AS")) {
      // After AS, a string token's text is used as the alias; otherwise a name is required.
      alias = tokens.peek().kind == Token.STRING ? tokens.next().text : tokens.expectName("an alias");
    } else if (tokens.atName()) {
      alias = tokens.next().text;
    }
    // A column is rebuilt so that it carries the alias; any other expression is named by its own
    // toString text.
    if (expression instanceof ColumnReference) {
      ColumnReference column = (ColumnReference) expression;
      return new ColumnReference(column.getQualifier(), column.getName(), alias);
    }
    String text = expression.toString();
    return new NamedExpression(null, text, text, expression, false, alias);
  }

  /** A table of the schema or a (VALUES ...) table, with its alias put in alias[0]. */
  private TableReference tableSource(String[] alias) throws SQLException {
    // A derived table takes the form ( VALUES rows ) [AS] name [(columns)]; the '(' position is
    // kept to place later errors.
    if (tokens.peek().is("(")) {
      int start = tokens.next().position;
      tokens.expect("VALUES");
      List<Expression[]> rows = valuesRows();
      tokens.expect(")");
      tokens.accept("AS");
      alias[0] = tokens.expectName("a name for the VALUES table");
      List<String> names = new ArrayList<String>();
      if (tokens.accept("(")) {
        do {
          names.add(tokens.expectName("a column name"));
        } while (tokens.accept(","));
        tokens.expect(")");
      }
      return valuesTable(alias[0], names, rows, start);
    }
    TableReference table = targetTable();
    if (tokens.accept("AS")) {
      alias[0] = tokens.expectName("an alias");
    } else if (tokens.atName()) {
      alias[0] = tokens.next().text;
    }
    return table;
  }

  /** A table name, maybe with a schema or catalog before it; the last part is the name. */
  private String qualifiedName(String what) throws SQLException {
    // For cat.dbo.Orders, each part replaces the one before, so only "Orders" is returned.
    String name = tokens.expectName(what);
    while (tokens.accept(".")) name = tokens.expectName(what);
    return name;
  }

  /** The columns are named as given (else Column1, Column2 ...) and typed by the first row's values. */
  private TableReference valuesTable(String name, List<String> names, List<Expression[]> rows, int position) throws SQLException {
    // valuesRows always returns at least one row, so row 0 exists.
    int width = rows.get(0).length;
    if (!names.isEmpty() && names.size() != width) {
      throw tokens.errorAt(position, "The VALUES rows have " + width + " values but " + names.size() + " column names are given.");
    }
    List<ColumnMeta> columns = new ArrayList<ColumnMeta>();
    for (int c = 0; c < width; c++) {
      Expression first = rows.get(0)[c];
      // Only a non-null literal in the first row fixes a column's type. A NULL, parameter or
      // expression there makes the column VARCHAR, even when later rows hold numbers.
      int type = first instanceof Literal && !((Literal) first).getValue().isNull() ? ((Literal) first).getValue().getSqlType() : Types.VARCHAR;
      // VARCHAR columns get size 2000 and other types get 38; with no names given, the columns are
      // Column1, Column2 and so on.
      columns.add(new ColumnMeta(names.isEmpty() ? "Column" + (c + 1) : names.get(c), type, type == Types.VARCHAR ? 2000 : 38));
    }
    try {
      return new DerivedTable(new TableDefinition(null, null, name, "table", null, columns, false, null), context, rows);
    } catch (Exception e) {
      // A failure to build the table is reported at the position of the opening '('.
      throw tokens.errorAt(position, ConfigReader.getErrorMessage(e));
    }
  }

  /** VALUES (a, b), (c, d): every row as wide as the first. */
  private List<Expression[]> valuesRows() throws SQLException {
    List<Expression[]> rows = new ArrayList<Expression[]>();
    do {
      int position = tokens.expect("(").position;
      List<Expression> row = new ArrayList<Expression>();
      do {
        row.add(expression());
      } while (tokens.accept(","));
      tokens.expect(")");
      // Each row is checked against the first. For (1, 2), (3), the error points at the second
      // row's '('.
      if (!rows.isEmpty() && rows.get(0).length != row.size()) {
        throw tokens.errorAt(position, "Each VALUES row must have " + rows.get(0).length + " values.");
      }
      rows.add(row.toArray(new Expression[0]));
    } while (tokens.accept(","));
    return rows;
  }

  private QueryRequest insert() throws SQLException {
    boolean upsert = tokens.next().is("UPSERT");
    // UPSERT and INSERT share the same grammar and differ only in the kind.
    QueryRequest request = new QueryRequest(upsert ? StatementKind.UPSERT : StatementKind.INSERT, tokens.getText());
    tokens.expect("INTO");
    request.table = targetTable();
    if (tokens.accept("(")) {
      do {
        request.columnNames.add(tokens.expectName("a column name"));
      } while (tokens.accept(","));
      tokens.expect(")");
    }
    // The source is either a SELECT or a VALUES list.
    if (tokens.peek().is("SELECT")) {
      request.select = select();
      return request;
    }
    int position = tokens.expect("VALUES").position;
    request.rows.addAll(valuesRows());
    // All rows have the width of the first, so checking row 0 against the named columns covers
    // every row.
    if (!request.columnNames.isEmpty() && request.rows.get(0).length != request.columnNames.size()) {
      throw tokens.errorAt(position, request.columnNames.size() + " columns are named but " + request.rows.get(0).length + " values are given.");
    }
    return request;
  }

  private TableReference targetTable() throws SQLException {
    // Peeked before qualifiedName consumes anything, so a construction error points at the start
    // of the name.
    Token at = tokens.peek();
    // findTable throws its own SQLException for an unknown name or for a procedure.
    TableDefinition definition = context.findTable(qualifiedName("a table name"));
    try {
      return new TableReference(definition, context);
    } catch (Exception e) {
      throw tokens.errorAt(at.position, ConfigReader.getErrorMessage(e));
    }
  }

  private QueryRequest update() throws SQLException {
    tokens.expect("UPDATE");
    QueryRequest request = new QueryRequest(StatementKind.UPDATE, tokens.getText());
    request.table = targetTable();
    tokens.expect("SET");
    do {
      String column = tokens.expectName("a column name");
      tokens.expect("=");
      // Each SET col = expr becomes a NamedExpression; the same column may appear more than once.
      request.assignments.add(new NamedExpression(column, expression()));
    } while (tokens.accept(","));
    if (tokens.accept("WHERE")) request.criteria = condition();
    return request;
  }

  private QueryRequest delete() throws SQLException {
    tokens.expect("DELETE");
    tokens.expect("FROM");
    QueryRequest request = new QueryRequest(StatementKind.DELETE, tokens.getText());
    request.table = targetTable();
    if (tokens.accept("WHERE")) request.criteria = condition();
    return request;
  }

  /** EXECUTE proc name = value, ...; a name may start with '@'. */
  private QueryRequest execute() throws SQLException {
    // Skips EXECUTE or EXEC.
    tokens.next();
    QueryRequest request = new QueryRequest(StatementKind.EXECUTE, tokens.getText());
    request.objectName = qualifiedName("a procedure name");
    // A procedure with no arguments ends at ';' or at the end of the text.
    if (tokens.atEnd() || tokens.peek().is(";")) return request;
    do {
      Token name = tokens.next();
      // A plain name or an '@' parameter token is accepted; '?' is refused as a name.
      if (!(name.isName() || (name.kind == Token.PARAMETER && name.text.startsWith("@")))) {
        throw tokens.errorAt(name.position, "Expected a parameter name but found " + name + ".");
      }
      tokens.expect("=");
      // The '@' is stripped, so @Id = 5 and Id = 5 give the same assignment. The name token never
      // goes through parameter(), so it takes no parameter number.
      String parameter = name.kind == Token.PARAMETER ? name.text.substring(1) : name.text;
      request.assignments.add(new NamedExpression(parameter, expression()));
    } while (tokens.accept(","));
    return request;
  }

  /** CREATE TABLE, and CREATE, ALTER or DROP LOCAL VIEW. */
  private QueryRequest definition() throws SQLException {
    // Upper-cased so the equals checks below ignore case.
    String verb = tokens.next().text.toUpperCase();
    if (verb.equals("CREATE") && tokens.accept("TABLE")) {
      QueryRequest request = new QueryRequest(StatementKind.CREATETABLE, tokens.getText());
      if (tokens.accept("IF")) {
        tokens.expect("NOT");
        tokens.expect("EXISTS");
        request.ifNotExists = true;
      }
      request.objectName = qualifiedName("a table name");
      tokens.expect("(");
      do {
        request.columnDefinitions.add(columnDefinition());
      } while (tokens.accept(","));
      tokens.expect(")");
      return request;
    }
    // Anything other than CREATE TABLE must be followed by LOCAL VIEW.
    if (!tokens.peek().is("LOCAL")) {
      throw tokens.error(verb.equals("CREATE") ? "Expected TABLE or LOCAL VIEW but found " + tokens.peek() + "." : "Expected LOCAL VIEW but found " + tokens.peek() + ".");
    }
    tokens.next();
    tokens.expect("VIEW");
    QueryRequest request = new QueryRequest(verb.equals("CREATE") ? StatementKind.CREATEVIEW
        : verb.equals("ALTER") ? StatementKind.ALTERVIEW : StatementKind.DROPVIEW, tokens.getText());
    request.objectName = qualifiedName("a view name");
    // DROP has no body; CREATE and ALTER require AS and a SELECT.
    if (!verb.equals("DROP")) {
      tokens.expect("AS");
      int start = tokens.peek().position;
      request.select = select();
      // The view's source is the raw text from the SELECT up to the next token's offset, trimmed,
      // so it keeps the spelling as typed.
      request.viewQuery = tokens.getText().substring(start, tokens.peek().position).trim();
    }
    return request;
  }

  /** name type [(size[, scale])] [PRIMARY KEY] [NOT NULL | NULL]. */
  private ColumnMeta columnDefinition() throws SQLException {
    String name = tokens.expectName("a column name");
    Token typeToken = tokens.peek();
    // Upper-cased because typeCode matches only upper-case names; typeToken keeps the position for
    // the error.
    String typeName = tokens.expectName("a data type").toUpperCase();
    int type = typeCode(typeName);
    if (type == Types.OTHER) throw tokens.errorAt(typeToken.position, "Unknown data type '" + typeName + "'.");
    // The default size is 2000 for VARCHAR and 0 otherwise. DECIMAL(10, 2) gives size 10 and scale
    // 2.
    int size = type == Types.VARCHAR ? 2000 : 0;
    int scale = 0;
    if (tokens.accept("(")) {
      // A digit string beyond int range makes Integer.parseInt throw NumberFormatException rather
      // than SQLException.
      size = Integer.parseInt(wholeNumber());
      if (tokens.accept(",")) scale = Integer.parseInt(wholeNumber());
      tokens.expect(")");
    }
    ColumnMeta column = new ColumnMeta(name, type, size);
    column.setScale(scale);
    // Constraints can come in any order and can repeat; of NULL and NOT NULL, the last one given
    // wins.
    while (true) {
      if (tokens.accept("PRIMARY")) {
        tokens.expect("KEY");
        column.setKey(true);
      } else if (tokens.accept("NOT")) {
        tokens.expect("NULL");
        column.setNullable(false);
      } else if (tokens.accept("NULL")) {
        column.setNullable(true);
      } else {
        return column;
      }
    }
  }

  private String wholeNumber() throws SQLException {
    if (tokens.peek().kind != Token.NUMBER || !tokens.peek().text.matches("\\d+")) throw tokens.error("Expected a whole number but found " + tokens.peek() + ".");
    return tokens.next().text;
  }

  /** The java.sql.Types code of an SQL type name, or Types.OTHER. */
  static int typeCode(String typeName) {
    // The switch is case-sensitive, so callers must pass upper-case names.
    switch (typeName) {
      case "VARCHAR": case "NVARCHAR": case "CHAR": case "TEXT": case "STRING": return Types.VARCHAR;
      case "INT": case "INTEGER": return Types.INTEGER;
      case "SMALLINT": return Types.SMALLINT;
      case "TINYINT": return Types.TINYINT;
      case "BIGINT": case "LONG": return Types.BIGINT;
      case "DECIMAL": case "NUMERIC": return Types.DECIMAL;
      case "FLOAT": case "DOUBLE": return Types.DOUBLE;
      case "REAL": return Types.REAL;
      case "BOOL": case "BOOLEAN": case "BIT": return Types.BOOLEAN;
      case "DATE": return Types.DATE;
      case "TIME": return Types.TIME;
      case "DATETIME": case "TIMESTAMP": return Types.TIMESTAMP;
      case "BINARY": case "VARBINARY": return Types.VARBINARY;
      default: return Types.OTHER;
    }
  }

  /** A condition; an expression that is not one is read as "expression = TRUE". */
  private AbstractHandler condition() throws SQLException {
    Expression expression = expression();
    // WHERE active becomes active = TRUE; something that is already a condition is returned as it
    // is.
    return expression instanceof AbstractHandler ? (AbstractHandler) expression
        : new ComparisonExpression(expression, Operator.EQUAL, new Literal(DataValue.trueValue()));
  }

  // Precedence, loosest first: OR, AND, NOT, comparisons, + - ||, * / %, unary minus.
  private Expression expression() throws SQLException {
    Expression left = and();
    while (tokens.accept("OR")) left = new LogicalExpression(left, LogicalOperator.Or, and());
    return left;
  }

  private Expression and() throws SQLException {
    Expression left = not();
    while (tokens.accept("AND")) left = new LogicalExpression(left, LogicalOperator.And, not());
    return left;
  }

  private Expression not() throws SQLException {
    // Recursive, so NOT NOT x nests two Not nodes.
    if (tokens.accept("NOT")) return new LogicalExpression(not(), LogicalOperator.Not, null);
    return comparison();
  }

  private Expression comparison() throws SQLException {
    // Only one comparison is read, and its right side is additive, so a = b + 1 groups as a = (b +
    // 1).
    Expression left = additive();
    Token token = tokens.peek();
    if (token.kind == Token.SYMBOL) {
      Operator operator = null;
      switch (token.text) {
        case "=": operator = Operator.EQUAL; break;
        case "<>": case "!=": operator = Operator.NOT_EQUAL; break;
        case "<": operator = Operator.SMALLER; break;
        case "<=": operator = Operator.SMALLER_EQUAL; break;
        case ">": operator = Operator.BIGGER; break;
        case ">=": operator = Operator.BIGGER_EQUAL; break;
        default: break;
      }
      if (operator != null) {
        tokens.next();
        return new ComparisonExpression(left, operator, additive());
      }
      // A symbol that is not a comparison, such as ')' or ',', is left for the caller.
      return left;
    }
    if (tokens.accept("IS")) {
      boolean negated = tokens.accept("NOT");
      tokens.expect("NULL");
      return new ComparisonExpression(left, negated ? Operator.IS_NOT_NULL : Operator.IS_NULL, null);
    }
    // NOT is consumed here only when IN, LIKE or BETWEEN follows it; otherwise it is left in
    // place.
    boolean negated = token.is("NOT") && (tokens.peek(1).is("IN") || tokens.peek(1).is("LIKE") || tokens.peek(1).is("BETWEEN"));
    if (negated) tokens.next();
    if (tokens.accept("LIKE")) {
      return new ComparisonExpression(left, negated ? Operator.NOT_LIKE : Operator.LIKE, additive());
    }
    if (tokens.accept("IN")) {
      tokens.expect("(");
      // A subquery after IN is refused.
      if (tokens.peek().is("SELECT")) throw tokens.error("A subquery in IN is not supported.");
      List<Expression> items = new ArrayList<Expression>();
      do {
        items.add(expression());
      } while (tokens.accept(","));
      tokens.expect(")");
      return new ComparisonExpression(left, negated ? Operator.NOT_IN : Operator.IN, new ValueList(items.toArray(new Expression[0])));
    }
    if (tokens.accept("BETWEEN")) {
      // The bounds are read as additive, so the AND between them is taken here and not as a
      // logical AND.
      Expression low = additive();
      tokens.expect("AND");
      Expression high = additive();
      // x BETWEEN 1 AND 5 becomes x >= 1 AND x <= 5, with the same left node in both comparisons;
      // NOT wraps the whole pair.
      Expression between = new LogicalExpression(new ComparisonExpression(left, Operator.BIGGER_EQUAL, low),
          LogicalOperator.And, new ComparisonExpression(left, Operator.SMALLER_EQUAL, high));
      return negated ? new LogicalExpression(between, LogicalOperator.Not, null) : between;
    }
    return left;
  }

  private Expression additive() throws SQLException {
    Expression left = multiplicative();
    while (true) {
      // || binds at the same level as + and -; a - b - c builds (a - b) - c.
      BinaryOperator operator = tokens.peek().is("+") ? BinaryOperator.PLUS : tokens.peek().is("-") ? BinaryOperator.MINUS
          : tokens.peek().is("||") ? BinaryOperator.CONCAT : null;
      if (operator == null) return left;
      tokens.next();
      left = new BinaryExpression(left, operator, multiplicative());
    }
  }

  private Expression multiplicative() throws SQLException {
    Expression left = unary();
    while (true) {
      BinaryOperator operator = tokens.peek().is("*") ? BinaryOperator.MULTIPLY : tokens.peek().is("/") ? BinaryOperator.DIVIDE
          : tokens.peek().is("%") ? BinaryOperator.MODULUS : null;
      if (operator == null) return left;
      tokens.next();
      left = new BinaryExpression(left, operator, unary());
    }
  }

  private Expression unary() throws SQLException {
    if (tokens.peek().is("-")) {
      tokens.next();
      // A minus folds into a following number, so -5 becomes the literal "-5".
      if (tokens.peek().kind == Token.NUMBER) return new Literal(ValueType.NUMBER, "-" + tokens.next().text);
      // Any other operand gives 0 - operand, so -x becomes 0 - x.
      return new BinaryExpression(new Literal(ValueType.NUMBER, "0"), BinaryOperator.MINUS, unary());
    }
    // A unary plus is dropped.
    if (tokens.accept("+")) return unary();
    return primary();
  }

  private Expression primary() throws SQLException {
    Token token = tokens.peek();
    switch (token.kind) {
      case Token.STRING:
        tokens.next();
        return new Literal(ValueType.STRING, token.text);
      case Token.NUMBER:
        tokens.next();
        return new Literal(ValueType.NUMBER, token.text);
      case Token.PARAMETER:
        return parameter(tokens.next());
      case Token.SYMBOL:
        // Parentheses only group; a SELECT inside them is refused.
        if (token.is("(")) {
          tokens.next();
          if (tokens.peek().is("SELECT")) throw tokens.error("Subqueries are not supported.");
          Expression inner = expression();
          tokens.expect(")");
          return inner;
        }
        break;
      case Token.WORD:
        if (token.is("NULL")) {
          tokens.next();
          return new Literal(ValueType.NULL, null);
        }
        if (token.is("TRUE") || token.is("FALSE")) {
          tokens.next();
          return new Literal(token.is("TRUE") ? DataValue.trueValue() : DataValue.falseValue());
        }
        // A word followed by '(' is a function call unless it is a reserved word.
        if (tokens.peek(1).is("(") && !isReserved(token.text)) return functionCall();
        break;
      default:
        break;
    }
    // A name, optionally qualified as t.col, becomes a column reference.
    if (tokens.atName()) {
      String name = tokens.next().text;
      if (tokens.accept(".")) return new ColumnReference(name, tokens.expectName("a column name"));
      return new ColumnReference(null, name);
    }
    // The message differs depending on whether the text ended or an unexpected token was found.
    throw tokens.error(token.kind == Token.END ? "The statement ends where an expression is expected." : "Expected an expression but found " + token + ".");
  }

  private Expression functionCall() throws SQLException {
    String name = tokens.next().text;
    tokens.expect("(");
    List<Expression> arguments = new ArrayList<Expression>();
    boolean allRows = false;
    // COUNT(*) sets allRows and has no arguments; empty parentheses also give no arguments.
    if (tokens.accept("*")) {
      allRows = true;
    } else if (!tokens.peek().is(")")) {
      do {
        arguments.add(expression());
      } while (tokens.accept(","));
    }
    tokens.expect(")");
    return new FunctionCall(name, arguments, allRows);
  }

  /** '?' takes the next number; '@name' takes the number of its first use. */
  private ParameterReference parameter(Token token) {
    // In a = ? AND b = @x AND c = @X AND d = ?, the numbers are 1, 2, 2 and 3. The name keeps its
    // case as typed.
    if (token.text.equals("?")) return new ParameterReference(++parameterCount, null);
    String name = token.text.substring(1);
    Integer index = namedParameters.get(name.toLowerCase());
    if (index == null) {
      index = ++parameterCount;
      namedParameters.put(name.toLowerCase(), index);
    }
    return new ParameterReference(index, name);
  }
}
