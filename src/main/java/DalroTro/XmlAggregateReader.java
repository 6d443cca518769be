package DalroTro;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

// Reads an XML body (JDK DOM) into rows: the elements at the request's data path ("/Root/Row", names without
// prefixes; a report's REPORT_ROWS: the root's repeated elements) are the rows, their child elements' texts the
// columns, nested ones joined by '.', a repeated one's later occurrences indexed. Every row keeps all its values,
// whatever the ScanMode: which of them a report's columns hold is up to its schema file or ReportDownloader's row scan.
public class XmlAggregateReader extends ResultReader {
  /** A report's row path (ReportDownloader's): the document's root, whatever its name, and its repeated elements (Message). */
  static final String REPORT_ROWS = "/Result/Node/";

  public XmlAggregateReader(RequestContext settings) {
    super(settings);
  }

  /** The row scan AmazonRequest asks for (NONE unless EnableRowScan): no mode drops a row's values, so the reader needs none. */
  public void setScanMode(ScanMode scanMode) {
  }

  @Override
  public List<Map<String, String>> read(byte[] data) throws ProviderException {
    List<Map<String, String>> rows = new ArrayList<>();
    // An empty body gives no rows and is not parsed.
    if (data.length == 0) return rows;
    Element root;
    try {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      // A document with a DOCTYPE declaration fails to parse and comes out as the invalid-XML
      // error, so no entities are expanded.
      factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      root = factory.newDocumentBuilder().parse(new ByteArrayInputStream(data)).getDocumentElement();
    } catch (Exception e) {
      throw Errors.create(ErrorCategory.RSB, "Invalid XML in the response: {0}", ConfigReader.getErrorMessage(e));
    }
    Request request = settings == null ? null : settings.getRequest();
    // without a data path the rows are at the root path (a report's REPORT_ROWS), as the JSON reader reads them
    String path = request == null ? null : ConfigReader.isNullOrEmpty(request.getDataPath()) ? request.getRootPath() : request.getDataPath();
    List<Element> current = new ArrayList<>();
    current.add(root);
    if (REPORT_ROWS.equals(path)) {
      current = children(root, repeated(root));
    } else if (!ConfigReader.isNullOrEmpty(path)) {
      // Leading slashes are dropped: "/Root/Row" gives the steps Root and Row.
      String[] steps = path.replaceAll("^/+", "").split("/");
      // A root of another name gives no rows rather than an error. Names are compared without
      // prefixes.
      if (!local(root.getTagName()).equals(local(steps[0]))) return rows;
      for (int s = 1; s < steps.length; s++) {
        List<Element> next = new ArrayList<>();
        for (Element parent : current) next.addAll(children(parent, local(steps[s])));
        current = next;
      }
    }
    // A row element without child elements still gives a row, an empty one.
    for (Element element : current) {
      Map<String, String> row = new LinkedHashMap<>();
      collect(element, "", row);
      rows.add(row);
    }
    return rows;
  }

  /** The name of the root's children that repeats most (the later one of a tie): a report's row elements. */
  private static String repeated(Element root) {
    Map<String, Integer> counts = new LinkedHashMap<>();
    String most = null;
    for (Element child : children(root, null)) {
      String name = local(child.getTagName());
      counts.merge(name, 1, Integer::sum);
      // The >= lets a tie go to the later name: children A, B, A, B give B.
      if (most == null || counts.get(name) >= counts.get(most)) most = name;
    }
    return most;
  }

  /** An element that repeats within its parent keeps each occurrence: the first under its name, the later ones indexed ("Item[1]"). */
  private static void collect(Element element, String prefix, Map<String, String> row) {
    Map<String, Integer> seen = new LinkedHashMap<>();
    for (Element child : children(element, null)) {
      String tag = local(child.getTagName());
      // Example: two Item children each holding A give the columns "Item.A" and "Item[1].A".
      int index = seen.merge(tag, 1, Integer::sum) - 1;
      String name = prefix + tag + (index > 0 ? "[" + index + "]" : "");
      // Only leaves give values. An element with children contributes its descendants' texts, not
      // text of its own.
      if (children(child, null).isEmpty()) row.put(name, child.getTextContent());
      else collect(child, name + ".", row);
    }
  }

  private static List<Element> children(Element parent, String name) {
    List<Element> result = new ArrayList<>();
    for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
      if (node instanceof Element && (name == null || local(((Element) node).getTagName()).equals(name))) result.add((Element) node);
    }
    return result;
  }

  private static String local(String name) {
    // Without a colon, indexOf is -1, so the whole name is kept. "ns:Row" gives "Row".
    return name.substring(name.indexOf(':') + 1);
  }
}
