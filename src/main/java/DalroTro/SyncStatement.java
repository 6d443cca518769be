package DalroTro;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

// One row change of an updategram as SQL with named parameters: the before row alone is a DELETE, the after row alone an INSERT, both an UPDATE.
public class SyncStatement {
  /** The values, as @p1, @p2 ... in the order the SQL names them: the after row's, then the before row's. */
  public final List<SyncParameter> parameters = new ArrayList<SyncParameter>();
  private final String table;
  private final Map<String, String> before;
  private final Map<String, String> after;

  /** before or after may be null (not both); the element's name is the table's. */
  public SyncStatement(Element before, Element after) throws ProviderException {
    // The table name comes from the after row when there is one. With both rows null this fails
    // with a NullPointerException.
    Element row = after != null ? after : before;
    table = row.getLocalName();
    // Rows naming different tables are refused, because one statement changes one table.
    if (before != null && after != null && !before.getLocalName().equals(after.getLocalName())) {
      throw new ProviderException("stmt", "The before row " + before.getLocalName() + " and the after row " + after.getLocalName() + " name different tables.");
    }
    this.before = before == null ? null : values(before);
    this.after = after == null ? null : values(after);
    // A row with no values is refused, since it would give an empty column list, SET or WHERE.
    if ((this.before != null && this.before.isEmpty()) || (this.after != null && this.after.isEmpty())) {
      throw new ProviderException("stmt", "The row " + table + " of the updategram has no values.");
    }
    // After values come first, then before values, which is the order toSql numbers @p in (SET,
    // then WHERE). For example, after {a, b} and before {id} give p1=a, p2=b, p3=id.
    for (Map<String, String> values : java.util.Arrays.asList(this.after, this.before)) {
      if (values == null) continue;
      // Each name is one past the list's size, so numbering runs on without a gap from one row to
      // the next.
      for (String value : values.values()) parameters.add(new SyncParameter("p" + (parameters.size() + 1), "string", value));
    }
  }

  /** The SQL with every name quoted by the writer. */
  public String toSql(SqlWriter writer) {
    // This counts up in the order the constructor numbered the parameters, so each @pN meets its
    // own value.
    int parameter = 0;
    StringBuilder sql = new StringBuilder();
    // With no before row this is an INSERT of the after row, for example INSERT INTO "t" ("a",
    // "b") VALUES (@p1, @p2).
    if (before == null) {
      sql.append("INSERT INTO ").append(writer.quote(table)).append(" (");
      StringBuilder values = new StringBuilder();
      for (Map.Entry<String, String> column : after.entrySet()) {
        sql.append(values.length() > 0 ? ", " : "").append(writer.quote(column.getKey()));
        // values also marks whether a column has been written yet, since it grows in step with the
        // column list.
        values.append(values.length() > 0 ? ", " : "").append("@p" + ++parameter);
      }
      return sql.append(") VALUES (").append(values).append(")").toString();
    }
    if (after == null) {
      // A DELETE's WHERE starts at @p1 because there are no after values before it.
      sql.append("DELETE FROM ").append(writer.quote(table));
    } else {
      sql.append("UPDATE ").append(writer.quote(table)).append(" SET ");
      int count = 0;
      for (Map.Entry<String, String> column : after.entrySet()) {
        sql.append(count++ > 0 ? ", " : "").append(writer.quote(column.getKey())).append(" = @p" + ++parameter);
      }
    }
    int count = 0;
    for (Map.Entry<String, String> column : before.entrySet()) {
      // Every before value must match. After two SET columns this gives WHERE "id" = @p3 AND "v" =
      // @p4.
      sql.append(count++ > 0 ? " AND " : " WHERE ").append(writer.quote(column.getKey())).append(" = @p" + ++parameter);
    }
    return sql.toString();
  }

  /** The SQL with names quoted by double quotes. */
  public String getSql() {
    return toSql(SqlWriter.create());
  }

  /** The row's values: its attributes outside the updategram namespace, then its child elements' texts. */
  private static Map<String, String> values(Element row) {
    Map<String, String> values = new LinkedHashMap<String, String>();
    NamedNodeMap attributes = row.getAttributes();
    for (int i = 0; i < attributes.getLength(); i++) {
      Attr attribute = (Attr) attributes.item(i);
      String namespace = attribute.getNamespaceURI();
      // Attributes in the updategram namespace and namespace declarations are markup, not columns.
      // Attributes with no namespace always count.
      if (namespace == null || !(namespace.equals(Updategram.NAMESPACE) || namespace.equals("http://www.w3.org/2000/xmlns/"))) {
        values.put(attribute.getLocalName(), attribute.getValue());
      }
    }
    for (Node child = row.getFirstChild(); child != null; child = child.getNextSibling()) {
      // A child element with the same name as an attribute replaces that attribute's value. Text
      // between elements is skipped.
      if (child instanceof Element) values.put(child.getLocalName(), child.getTextContent());
    }
    return values;
  }
}
