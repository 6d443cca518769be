package DalroTro;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

// An XML updategram: its sync blocks (SyncBlock), each a list of before/after element pairs that become INSERT, UPDATE or DELETE statements (SyncStatement).
public class Updategram {
  /** The namespace of the sync, before and after elements. */
  public static final String NAMESPACE = "urn:schemas-microsoft-com:xml-updategram";

  private final List<SyncBlock> blocks = new ArrayList<SyncBlock>();

  /**
   * Reads the updategram. In a sync, each before element is paired with the after element that
   * follows it; a before or after without its partner stands alone. The n-th row element of the
   * before is paired with the n-th of the after: both give an UPDATE, a before row alone a DELETE, an
   * after row alone an INSERT.
   */
  public Updategram(String xml) throws ProviderException {
    Element root;
    try {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setNamespaceAware(true);
      factory.setExpandEntityReferences(false);
      factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      root = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
    } catch (Exception e) {
      throw new ProviderException("stmt", "The updategram is not valid XML: " + e.getMessage(), e);
    }
    for (Element sync : children(root, "sync")) {
      SyncBlock block = new SyncBlock();
      Element before = null;
      for (Element part : children(sync, null)) {
        if (part.getLocalName().equals("before")) {
          if (before != null) add(block, before, null);
          before = part;
        } else if (part.getLocalName().equals("after")) {
          add(block, before, part);
          before = null;
        }
      }
      if (before != null) add(block, before, null);
      blocks.add(block);
    }
    if (blocks.isEmpty()) {
      throw new ProviderException("stmt", "The updategram has no sync element.");
    }
  }

  public SyncBlock[] getSyncBlocks() {
    return blocks.toArray(new SyncBlock[0]);
  }

  private static void add(SyncBlock block, Element before, Element after) throws ProviderException {
    List<Element> oldRows = before == null ? new ArrayList<Element>() : rows(before);
    List<Element> newRows = after == null ? new ArrayList<Element>() : rows(after);
    for (int i = 0; i < Math.max(oldRows.size(), newRows.size()); i++) {
      block.add(new SyncStatement(i < oldRows.size() ? oldRows.get(i) : null, i < newRows.size() ? newRows.get(i) : null));
    }
  }

  /** The row elements of a before or after: every child element, in any namespace. */
  private static List<Element> rows(Element part) {
    List<Element> rows = new ArrayList<Element>();
    for (Node child = part.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof Element) rows.add((Element) child);
    }
    return rows;
  }

  /** The child elements of the updategram namespace, all or those of the local name. */
  private static List<Element> children(Element parent, String localName) {
    List<Element> children = new ArrayList<Element>();
    for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof Element && NAMESPACE.equals(child.getNamespaceURI()) && (localName == null || localName.equals(child.getLocalName()))) {
        children.add((Element) child);
      }
    }
    return children;
  }
}
