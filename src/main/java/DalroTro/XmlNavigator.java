package DalroTro;

import java.io.StringReader;
import javax.xml.parsers.SAXParserFactory;
import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

// Loads an XML document into Elements and moves a cursor over them by paths such as "/root/" and "/root/[2]".
public class XmlNavigator {
  /** The element at the cursor. */
  public Element element;
  private Element root;
  private boolean tolerant = false;
  private final EntityResolver entityResolver;
  private final ErrorHandler errorHandler;

  /** Each of the two objects is used when it is an EntityResolver or an ErrorHandler respectively. */
  public XmlNavigator(Object entityResolver, Object errorHandler) {
    this.entityResolver = entityResolver instanceof EntityResolver ? (EntityResolver) entityResolver : null;
    this.errorHandler = errorHandler instanceof ErrorHandler ? (ErrorHandler) errorHandler : null;
  }

  /** With tolerance, errors that the parser can read on after are passed over; fatal ones still fail. */
  public void setTolerant(boolean tolerant) {
    this.tolerant = tolerant;
  }

  public void load(String xml) throws ProviderException {
    try {
      SAXParserFactory factory = SAXParserFactory.newInstance();
      // Without namespaces, elements take the qualified name, prefix included.
      factory.setNamespaceAware(false);
      factory.newSAXParser().parse(new InputSource(new StringReader(xml)), new DefaultHandler() {
        private Locator locator;
        private Element current;

        @Override
        public void setDocumentLocator(Locator locator) {
          this.locator = locator;
        }

        @Override
        public void startElement(String uri, String localName, String qualifiedName, Attributes attributes) {
          // The new element's parent is the one still open, so nesting follows the document. The
          // first element started becomes the root.
          current = new Element(qualifiedName, current, locator == null ? 0 : locator.getLineNumber());
          for (int i = 0; i < attributes.getLength(); i++) {
            current.attributes.put(attributes.getQName(i), attributes.getValue(i));
          }
          if (root == null) {
            root = current;
          }
        }

        @Override
        public void characters(char[] text, int start, int length) {
          // The parser may deliver one text in several pieces, so they are appended. The trim
          // happens only once the element ends.
          current.text += new String(text, start, length);
        }

        @Override
        public void endElement(String uri, String localName, String qualifiedName) {
          current.text = current.text.trim();
          current = current.getParent();
        }

        @Override
        public InputSource resolveEntity(String publicId, String systemId) throws org.xml.sax.SAXException {
          try {
            // Without a resolver, every external entity resolves to empty input, so nothing
            // outside the document is read.
            return entityResolver == null ? new InputSource(new StringReader("")) : entityResolver.resolveEntity(publicId, systemId);
          } catch (java.io.IOException e) {
            throw new org.xml.sax.SAXException(e);
          }
        }

        @Override
        public void error(SAXParseException e) throws SAXParseException {
          // A handler that returns normally passes the error over even when not tolerant. When it
          // throws, the original parse exception is rethrown instead.
          if (errorHandler != null) {
            try {
              errorHandler.error(e);
            } catch (org.xml.sax.SAXException reported) {
              throw e;
            }
          } else if (!tolerant) {
            throw e;
          }
        }
      });
      // Set only after a successful parse; on failure the cursor stays where it was.
      element = root;
    } catch (Exception e) {
      throw new ProviderException("rsb:xml", "The XML document cannot be read: " + e.getMessage(), e);
    }
  }

  /**
   * Moves the cursor by an absolute path: its first step names the root element, each further step
   * a child element by name (the first one) or by position ("[2]").
   */
  public void moveTo(String path) throws ProviderException {
    Element at = null;
    for (String step : path.split("/")) {
      // Empty steps are skipped, so leading, trailing or doubled slashes change nothing. A path
      // with no steps at all sets the cursor to null.
      if (step.isEmpty()) {
        continue;
      }
      if (at == null) {
        at = root != null && step.equals(qualifiedName(root)) ? root : null;
      } else if (step.startsWith("[") && step.endsWith("]")) {
        int position = Integer.parseInt(step.substring(1, step.length() - 1));
        // Positions count from 1: "[2]" is the second child. 0, or a position past the last child,
        // fails.
        at = position >= 1 && position <= at.childCount() ? (Element) at.getChildren().elementAt(position - 1) : null;
      } else {
        Element found = null;
        for (Object child : at.getChildren()) {
          // Among children of that name, the first one wins.
          if (step.equals(qualifiedName((Element) child))) {
            found = (Element) child;
            break;
          }
        }
        at = found;
      }
      if (at == null) {
        throw new ProviderException("rsb:xml", "The document has no element at " + path + ".");
      }
    }
    element = at;
  }

  private static String qualifiedName(Element element) {
    return element.getPrefix().isEmpty() ? element.getName() : element.getPrefix() + ":" + element.getName();
  }

  /** The name of the element at the cursor, with its prefix. */
  public String getName() {
    return qualifiedName(element);
  }

  /** The text of the element at the cursor. */
  public String getValue() {
    return element.text;
  }
}
