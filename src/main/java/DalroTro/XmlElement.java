/*
 * An else element in a script tree: construction checks where it sits and that it has no
 * attributes, and execute runs its child nodes in order.
 */
package DalroTro;

import java.util.Enumeration;

public class XmlElement implements Node {
    /**
     * The four tag spellings this element answers to.
     */
    static final ResourceNameResolver ELSE_TAG = new ResourceNameResolver(
            "else", "rsb:else", "api:else", "arc:else"
    );

    private String name;
    private Element element;

    public XmlElement(Element element) throws ElementException {
        name = null;
        this.element = element;
        name = ELSE_TAG.resolveName(element);

        Validator.validate(this.element.getParent());
        // Allowed only directly inside a sequence, choice, group or all node; anywhere else
        // construction fails with the resolved name in the message.
        if (!(this.element.getParent().node instanceof SequenceNode)
                && !(this.element.getParent().node instanceof ChoiceNode)
                && !(this.element.getParent().node instanceof GroupNode)
                && !(this.element.getParent().node instanceof AllNode)) {
            throw new ElementException(getName(), getName() + " can not be used here.", this.element);
        }

        // Any attribute at all is rejected.
        if (element.attributes != null && element.attributes.size() != 0) {
            throw new ElementException(getName(), getName() + " should not have any attributes.", this.element);
        }
    }


    @Override
    public void execute(Handler state) throws ProviderException {
        state.setLine(element.line);
        state.enter(this);
        try {
            Enumeration e = element.getChildren().elements();

            while (e.hasMoreElements()) {
                Element child = (Element) e.nextElement();
                Node node = (Node) child.node;

                // Children without a node are skipped.
                if (node != null) {
                    node.execute(state);
                }
            }
        } catch (ProviderException ex) {
            // The handler hears of the error before it is rethrown, and exit in finally runs on
            // every path, pairing with enter.
            state.onError(this, ex);
            throw ex;
        } finally {
            state.exit(this);
        }

    }


    public String getName() {
        return name;
    }
}
