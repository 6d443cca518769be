/*
 * Node in a tree linked by parent and doubly linked sibling references, with XPath-like lookup.
 * select handles one path step at a time: a name, ".", ".." or a name with a bracketed predicate
 * (a 1-based index, an attribute test, or last() with an optional offset), then resolves the
 * remaining steps by recursion into the node it found. getPath and buildPath go the other way,
 * building an indexed path from the root. This class itself reports no children, an empty name and
 * no attributes, so lookups below a node depend on these methods being overridden.
 */
package DalroTro;

class PathNode extends BaseEntry {
    private PathNode parent = null;
    private PathNode nextSibling = null;
    private PathNode previousSibling = null;

    public PathNode getParent() {
        return parent;
    }


    public void setParent(PathNode v) {
        parent = v;
    }


    /**
     * Base version reports no children; the child accessors and add methods below likewise return
     * nothing or do nothing here.
     */
    public int getChildCount() {
        return 0;
    }


    public PathNode getFirstChild() {
        return null;
    }


    public PathNode getLastChild() {
        return null;
    }


    public String getName() {
        return "";
    }


    public String getAlias() {
        return "";
    }


    public int getIndex() {
        return 0;
    }


    public PathNode getNextSibling() {
        return nextSibling;
    }


    public void setNextSibling(PathNode v) {
        // Also sets the new sibling's back link so both directions agree; the old next sibling's
        // back link is left as it was.
        nextSibling = v;

        if (v != null) {
            v.previousSibling = this;
        }
    }


    public void setPreviousSibling(PathNode v) {
        // Mirror of setNextSibling: the given node's forward link is pointed at this node.
        previousSibling = v;

        if (v != null) {
            v.nextSibling = this;
        }
    }


    public void addChild(PathNode node) {
    }


    public void addChildAt(PathNode node, int index) {
    }


    public AttributeMap getAttributeList() {
        return null;
    }


    public AttributeMap getAttributes() {
        return null;
    }

    public boolean matchesAttribute(String attributeName, String attributeValue) {
        AttributeMap attributes = getAttributes();

        // False when there are no attributes or no attribute of that name; values compare without
        // regard to case.
        if (attributes == null) {
            return false;
        }

        Attribute attribute = attributes.getAttribute(attributeName);

        return (attribute == null) ? false : attributeValue.equalsIgnoreCase(attribute.getValue());
    }


    public boolean matchesAttributeOrAny(String attributeName, String attributeValue) {
        AttributeMap attributes = getAttributes();

        if (attributes == null) {
            return false;
        }

        Attribute attribute = attributes.getAttribute(attributeName);

        // A null attributeValue only tests that the attribute exists, so [@id] matches any node
        // that has an id.
        return (attribute == null) ? false : ((attributeValue == null) ? true : attributeValue.equalsIgnoreCase(attribute.getValue()));
    }


    public boolean matchesName(String elementName) {
        boolean matchesName = false;

        // Null, empty or "*" match any node; otherwise the name, then the alias, is compared
        // without regard to case.
        if (elementName == null || elementName.length() == 0 || elementName.equals("*")) {
            matchesName = true;
        } else if (elementName.equalsIgnoreCase(getName())) {
            matchesName = true;
        } else {
            matchesName = elementName.equalsIgnoreCase(getAlias());
        }

        return matchesName;
    }


    /**
     * With atThisLevel true the step must match this node itself and the result is this node; with
     * false the step picks among this node's children. If path.moveNext then reports more steps
     * and a node was found, the rest is resolved from that node with atThisLevel false.
     */
    public PathNode select(PathStep path, boolean atThisLevel) {
        String elementName = ""; PathNode child = null;

        elementName = path.getStep();
        if (elementName.equals(".")) {
            child = this;
        } else if (elementName.equals("..")) {
            child = parent;
        } else {
            int pos = 0;
            int index = 0;
            String indexOrAttrib = "";

            // Splits "item[2]" into name "item" and predicate "2"; any non-blank text after the
            // closing bracket, as in "item[2]x", makes the step fail.
            if ((pos = elementName.indexOf("[")) > -1) {
                int pos2 = elementName.indexOf("]", pos);
                indexOrAttrib = elementName.substring(pos + 1, pos2).trim();
                String temp = elementName;
                elementName = elementName.substring(0, pos).trim();
                if (pos2 + 1 < temp.length() && temp.substring(pos2 + 1).trim().length() > 0) {
                    return null;
                }
            }

            // An empty name, as in "[2]", skips the name check, and matchesName treats it as a
            // wildcard for children.
            if (elementName.length() > 0) {
                if (atThisLevel) {
                    if (!matchesName(elementName)) {
                        return null;
                    }
                }
            }

            // With no predicate, or no children, the first child whose name matches is taken when
            // selecting among children.
            if (indexOrAttrib.length() <= 0 || getFirstChild() == null) {
                if (!atThisLevel) {
                    child = getFirstChild();
                    while (child != null && !child.matchesName(elementName)) {
                        child = child.nextSibling;
                    }
                }
            } else if (isNumeric(indexOrAttrib)) {
                index = parseInt(indexOrAttrib);
                // The range check uses the total child count, while only same-named children count
                // down: with children a, b, a, the step "a[2]" counts the first a to 1, skips b,
                // reaches 0 at the second a and returns it. At this level only index 1 is
                // accepted.
                if (index < 1 || index > getChildCount()) {
                    return null;
                }
                if (!atThisLevel) {
                    child = getFirstChild();
                    while (child != null) {
                        if (child.matchesName(elementName)) {
                            index--;
                        }
                        if (index == 0) {
                            break;
                        }
                        child = child.nextSibling;
                    }
                } else if (index != 1) {
                    return null;
                }
            } else if (indexOrAttrib.startsWith("@")) {
                String attribName = "";
                // stays null for a bare [@name], which matchesAttributeOrAny takes as a presence test
                String attribValue = null;

                // The '=' must follow at least one name character. Trace for "@id='x'": name "id";
                // the last character is a quote, so that quote is stripped from both ends of the
                // value, leaving "x". Without '=' the step only tests that the attribute exists.
                if ((pos = indexOrAttrib.indexOf("=", 1)) > 1) {
                    attribName = indexOrAttrib.substring(1, pos).trim();
                    pos++;
                    int pos2 = indexOrAttrib.length() - 1;
                    char ch = indexOrAttrib.charAt(pos2);
                    if (ch == '"' || ch == '\'') {
                        while (pos < pos2 && indexOrAttrib.charAt(pos) == ch) {
                            pos++;
                        }
                    }
                    ch = indexOrAttrib.charAt(pos2);
                    if (ch == '"' || ch == '\'') {
                        while (pos2 >= pos && indexOrAttrib.charAt(pos2) == ch) {
                            pos2--;
                        }
                    }
                    attribValue = indexOrAttrib.substring(pos, pos2 + 1).trim();
                } else {
                    attribName = indexOrAttrib.substring(1).trim();
                }
                if (!atThisLevel) {
                    child = getFirstChild();
                    while (child != null) {
                        if (child.matchesName(elementName) && child.matchesAttributeOrAny(attribName, attribValue)) {
                            break;
                        }
                        child = child.nextSibling;
                    }
                } else if (!matchesAttributeOrAny(attribName, attribValue)) {
                    return null;
                }
            } else if (indexOrAttrib.startsWith("last()")) {
                String subStr = "";
                int postOffset = 0;

                // "last()-1" gives offset 1: the walk goes back from the last child and passes one
                // matching child before stopping, so with children a, b, a, a it returns the third
                // child. A non-numeric offset fails the step; "last()" and "last()-" both take
                // offset 0.
                if ((pos = indexOrAttrib.indexOf("-")) > -1) {
                    subStr = indexOrAttrib.substring(pos + 1).trim();
                    if (isNumeric(subStr)) {
                        postOffset = parseInt(subStr);
                    } else {
                        return null;
                    }
                }

                child = getLastChild();
                while (child != null) {
                    if (child.matchesName(elementName)) {
                        if (postOffset == 0) {
                            break;
                        }
                        postOffset--;
                    }
                    child = child.previousSibling;
                }
            } else {
                // Any other predicate is an attribute test without '@', such as "type=book" or a
                // bare "type", with the same quote stripping as above.
                String attribName = "";
                // stays null for a bare name, which matchesAttributeOrAny takes as a presence test
                String attribValue = null;

                if ((pos = indexOrAttrib.indexOf("=")) > 0) {
                    attribName = indexOrAttrib.substring(0, pos).trim();
                    pos++;
                    int pos2 = indexOrAttrib.length() - 1;
                    char ch = indexOrAttrib.charAt(pos2);
                    if (ch == '"' || ch == '\'') {
                        while (pos < pos2 && indexOrAttrib.charAt(pos) == ch) {
                            pos++;
                        }
                    }
                    ch = indexOrAttrib.charAt(pos2);
                    if (ch == '"' || ch == '\'') {
                        while (pos2 >= pos && indexOrAttrib.charAt(pos2) == ch) {
                            pos2--;
                        }
                    }
                    attribValue = indexOrAttrib.substring(pos, pos2 + 1).trim();
                } else {
                    attribName = indexOrAttrib.trim();
                }

                if (!atThisLevel) {
                    child = getFirstChild();

                    while (child != null) {
                        if (child.matchesName(elementName) && child.matchesAttributeOrAny(attribName, attribValue)) {
                            break;
                        }
                        child = child.nextSibling;
                    }
                } else if (!matchesAttributeOrAny(attribName, attribValue)) {
                    return null;
                }
            }
        }

        // Once every test at this level has passed, the result is this node.
        if (atThisLevel) {
            child = this;
        }

        if (path.moveNext() && child != null) {
            return child.select(path, false);
        }
        return child;
    }


    public String getPath() {
        // A node without a parent yields an empty string, so paths begin with "/" at the root's
        // children.
        if (parent != null) {
            return parent.buildPath(this);
        }
        return "";
    }


    protected String buildPath(PathNode child) {
        // Counts same-named siblings up to and including child: under a parent with path "/r[1]"
        // and children b, c, b, the second b gives "/r[1]/b[2]". If child is not among the
        // children, only this node's path is returned.
        String path = getPath();
        String childName = child.getName();

        int position = 0;
        for (PathNode node = getFirstChild(); node != null; node = node.getNextSibling()) {
            if (childName.equalsIgnoreCase(node.getName())) {
                position++;
            }
            if (node == child) {
                return path + "/" + childName + "[" + position + "]";
            }
        }

        return path;
    }


    private static boolean isNumeric(String s) {
        // An empty string counts as numeric, which parseInt turns into 0.
        boolean isNumeric = true;
        int len = s.length();

        for (int i = 0; i < len; i++) {
            if (!Character.isDigit(s.charAt(i))) {
                isNumeric = false;

                break;
            }
        }

        return isNumeric;
    }


    private static int parseInt(String s) {
        // Digits only, with no sign.
        int v = 0;
        int len = s.length();

        for (int i = 0; i < len; i++) {
            int d = s.charAt(i) - '0';
            v = (v * 10) + d;
        }

        return v;
    }
}
