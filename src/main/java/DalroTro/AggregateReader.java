package DalroTro;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

// Reads the rows of an aggregate input (<row> elements, JSON rows or a #TEMP table); no other name in the code.
public class AggregateReader {

  /**
   * The rows of the value, each an item of name/value pairs (a nested element or JSON value is kept as its text, so it
   * can be read as an aggregate in turn). With skipEmptyRows, rows without values are left out; with strict, a value
   * that is no aggregate is an error, else it gives null.
   */
  public static ConnectionSettings[] read(ProviderConnection connection, String value, String name, String schema,
      boolean skipEmptyRows, boolean strict) throws ProviderException {
    String text = value == null ? "" : value.trim();
    List<ConnectionSettings> rows = new ArrayList<ConnectionSettings>();
    if (text.startsWith("<")) {
      rows.addAll(readXml(text, name));
    } else if (text.startsWith("{") || text.startsWith("[")) {
      TempTableReader reader = new TempTableReader(null, new ArrayList<SchemaColumn>(), text, name);
      reader.read();
      for (ConnectionSettings row : reader.getRows()) rows.add(row);
    } else if (text.toLowerCase().endsWith("#temp") && connection != null) {
      rows.addAll(connection.getTempTables().getRows(text));
    } else if (strict) {
      throw Errors.create("The value of '" + name + "' is not an aggregate: give <row> elements, JSON rows or a #TEMP table.");
    } else {
      return null;
    }
    if (skipEmptyRows) rows.removeIf(row -> row.getNames().isEmpty());
    return rows.toArray(new ConnectionSettings[0]);
  }

  private static List<ConnectionSettings> readXml(String text, String name) throws ProviderException {
    List<ConnectionSettings> rows = new ArrayList<ConnectionSettings>();
    try {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      // the rows may stand side by side: a root is put around them
      Element root = factory.newDocumentBuilder().parse(new InputSource(new StringReader("<rows>" + text + "</rows>"))).getDocumentElement();
      NodeList found = root.getElementsByTagName("row");
      for (int i = 0; i < found.getLength(); i++) {
        DataItem row = new DataItem();
        for (Node child = found.item(i).getFirstChild(); child != null; child = child.getNextSibling()) {
          if (child instanceof Element) row.set(child.getNodeName(), hasElements(child) ? innerXml(child) : child.getTextContent());
        }
        rows.add(row);
      }
    } catch (Exception e) {
      throw Errors.create(ErrorCategory.RSB, "The rows of '{0}' are not valid XML: {1}", name, ConfigReader.getErrorMessage(e));
    }
    return rows;
  }

  private static boolean hasElements(Node node) {
    for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof Element) return true;
    }
    return false;
  }

  private static String innerXml(Node node) throws Exception {
    StringWriter out = new StringWriter();
    javax.xml.transform.Transformer transformer = TransformerFactory.newInstance().newTransformer();
    transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
    for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
      transformer.transform(new DOMSource(child), new StreamResult(out));
    }
    return out.toString();
  }
}
