package DalroTro;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

// Reads one schema file (Name.rsd): a root element "table", "view" or "procedure" whose attributes
// are the entry's, holding a "column" element per column (a procedure: "input" and "output" elements),
// each attribute kept under its own name (type, key, readonly, other:xPath, other:filterable ...).
public class SchemaReader {
  /** The schema files' extension. */
  public static final String EXTENSION = ".rsd";

  /** Reads a schema file; attributes from ApiTableDefinitions (a flat name/value list) come first. */
  public static TableDefinition read(InputStream in, String name, String schema, String kind, List<String> attributes) throws ProviderException {
    Element root;
    try {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      // Entity references are kept as nodes rather than expanded into the text.
      factory.setExpandEntityReferences(false);
      // A DOCTYPE makes the parse fail, so no DTD or declared entity is ever read.
      factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      DocumentBuilder builder = factory.newDocumentBuilder();
      // Errors come back as the exception below, not also as a line on the console.
      builder.setErrorHandler(new DefaultHandler() {
        @Override
        public void error(SAXParseException e) throws SAXException {
          // Rethrowing makes a recoverable error end the parse, and it reaches the catch below
          // like a fatal one.
          throw e;
        }
      });
      root = builder.parse(in).getDocumentElement();
    } catch (Exception e) {
      // Every failure, including an unreadable stream, becomes one "rsb:schema" error naming the
      // entry.
      throw new ProviderException("rsb:schema", "The schema file of '" + name + "' cannot be read: " + e.getMessage(), e);
    }
    // The caller's flat name/value pairs come first, then the root's own; null means only the
    // root's.
    List<String> all = new ArrayList<String>();
    if (attributes != null) {
      all.addAll(attributes);
    }
    NamedNodeMap rootAttributes = root.getAttributes();
    for (int i = 0; i < rootAttributes.getLength(); i++) {
      Node attribute = rootAttributes.item(i);
      // The entry's name comes from the argument, not from the file, so the root's "name" is left
      // out.
      if (!attribute.getNodeName().equals("name")) {
        all.add(attribute.getNodeName());
        all.add(attribute.getNodeValue());
      }
    }
    // A kind given by the caller wins over the root's tag name ("table", "view" or "procedure").
    TableDefinition definition = new TableDefinition(null, schema, name, kind != null ? kind : root.getTagName(), null, null, isInternal(all), all);
    for (Node child = root.getFirstChild(); child != null; child = child.getNextSibling()) {
      // Any child element becomes a column, whatever its tag; text and comments between them are
      // skipped.
      if (child instanceof Element) {
        definition.addColumn(readColumn((Element) child, name));
      }
    }
    return definition;
  }

  /** Whether a flat name/value list marks its entry other:isinternal. */
  static boolean isInternal(List<String> attributes) {
    boolean internal = false;
    // The list is read in pairs; an odd trailing name without a value is ignored. Any one matching
    // pair marks the entry, and a later "false" cannot undo it. For example, ["other:isinternal",
    // "TRUE"] gives true.
    for (int i = 0; i + 1 < attributes.size(); i += 2) {
      internal |= attributes.get(i).equalsIgnoreCase("other:isinternal") && attributes.get(i + 1).equalsIgnoreCase("true");
    }
    return internal;
  }

  private static ColumnMeta readColumn(Element element, String tableName) {
    // A missing attribute reads as "", so a column without a type is VARCHAR.
    ColumnMeta column = new SchemaColumn(element.getAttribute("name"), typeOf(element.getAttribute("type")), -1);
    column.setTableName(tableName);
    // -1 stands for no size; ScriptLoader reports info:columnsize only above 0.
    column.setColumnSize(ConfigReader.parseInt(element.getAttribute("columnsize"), -1));
    column.setPrecision(ConfigReader.parseInt(element.getAttribute("precision"), 0));
    column.setScale(ConfigReader.parseInt(element.getAttribute("scale"), 0));
    column.setKey("true".equalsIgnoreCase(element.getAttribute("key")));
    column.setReadOnly("true".equalsIgnoreCase(element.getAttribute("readonly")));
    column.setRequired("true".equalsIgnoreCase(element.getAttribute("required")));
    // A key column is never nullable; any other column is nullable unless the file says "false".
    column.setNullable(!column.isKey() && !"false".equalsIgnoreCase(element.getAttribute("nullable")));
    column.setDescription(element.getAttribute("desc"));
    // "column", "input" or "output": what the element is to its table or procedure.
    column.setProperty("kind", element.getTagName());
    // Every attribute is also kept under its own name, so "type" as written and the other: values
    // reach ScriptLoader.
    NamedNodeMap attributes = element.getAttributes();
    for (int i = 0; i < attributes.getLength(); i++) {
      Node attribute = attributes.item(i);
      column.setProperty(attribute.getNodeName(), attribute.getNodeValue());
    }
    return column;
  }

  /** The java.sql.Types code of a schema file's type name; unknown names are text. */
  public static int typeOf(String type) {
    // Names match without case and null counts as "": "DateTime" gives TIMESTAMP, and "money"
    // gives VARCHAR.
    switch (type == null ? "" : type.toLowerCase()) {
      case "datetime": case "timestamp": return java.sql.Types.TIMESTAMP;
      case "date": return java.sql.Types.DATE;
      case "time": return java.sql.Types.TIME;
      case "int": case "integer": return java.sql.Types.INTEGER;
      case "long": case "bigint": return java.sql.Types.BIGINT;
      case "decimal": return java.sql.Types.DECIMAL;
      case "double": return java.sql.Types.DOUBLE;
      case "bool": case "boolean": return java.sql.Types.BOOLEAN;
      case "binary": return java.sql.Types.VARBINARY;
      default: return java.sql.Types.VARCHAR;
    }
  }

  /** The columns of an internal table (its schema file name, with or without ".rsd") in the context's schema. */
  public static java.util.ArrayList<SchemaColumn> readColumns(String tableName, String fileName, ResourceContext context) throws ProviderException {
    // The file name wins when given; a trailing ".rsd" in any case is dropped, so "Orders.RSD"
    // looks up "Orders".
    String name = (ConfigReader.isNullOrEmpty(fileName) ? tableName : fileName).replaceAll("(?i)\\.rsd$", "");
    TableDefinition table = context.getSchema().getTable(name);
    // a file that the schema's list does not name (ListingsItems' attributes in VendorCentral) is read as it is named
    if (table == null) table = context.getSchema().load(name, "VIEW", null);
    java.util.ArrayList<SchemaColumn> columns = new java.util.ArrayList<SchemaColumn>();
    // Each column is copied into a new SchemaColumn, so the list handed back holds its own
    // objects.
    for (ColumnMeta column : table.getColumns()) {
      columns.add(new SchemaColumn(column));
    }
    return columns;
  }
}
