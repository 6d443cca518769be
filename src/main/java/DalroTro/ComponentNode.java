/*
 * Holds one node of a tree of delimited components: a leaf carries its value in a path string,
 * while a node bound to a composite schema element holds child nodes in the inherited item list.
 * Binding to a schema element supplies the name and default text and lets children pick up schema
 * children by position. appendTo serializes the tree recursively, joining children with the
 * options' separator. writeTo hands leaves to WriteContext and checks composites for a missing
 * required component. setActive is pushed down the tree and changes which text getValue and
 * getText return.
 */
package DalroTro;

class ComponentNode extends ItemList {
	private String path = "";
	private String text;
	private String defaultText;
	private SchemaElement schema = null;
	private boolean active = false;
	private int cursor = 0;

	public ComponentNode() {
		this.defaultText = "";
		this.text = "";
	}

	public void bind(final SchemaElement schema) {
		bind(schema, "");
	}

	/**
	 * Resets the node: a null value becomes an empty path, children are cleared, and name and
	 * default come from the schema element, or are blanked when it is null.
	 */
	public void bind(final SchemaElement node, final String value) {
		this.schema = node;
		this.path = value == null ? "" : value;
		this.cursor = 0;

		super.clearItems();

		if (this.schema != null) {
			this.text = this.schema.getName();
			this.defaultText = this.schema.getDefault();
		} else {
			this.text = "";
			this.defaultText = "";
		}
	}

	/**
	 * The default wins only while active and non-empty; for example, active with default "X" and
	 * text "N" gives "X", while inactive gives "N".
	 */
	public String getValue() {
		return active && defaultText.length() > 0 ? defaultText : text;
	}

	/**
	 * Precedence: the schema name while active and bound, then non-empty text, then the default
	 * text.
	 */
	public String getText() {
		if (active && getSchemaNode() != null)
			return getSchemaNode().getName();

		if (!ByteUtils.isEmpty(this.text))
			return this.text;

		return this.defaultText;
	}

	public void setText(final String text) {
		this.text = text;
	}

	/**
	 * Each current child receives the same flag, so the whole subtree switches together.
	 */
	public void setActive(final boolean isActive) {
		this.active = isActive;

		for (int i = 0; i < itemCount(); i++)
			getItem(i).setActive(this.active);
	}

	public String getPath() {
		return path;
	}

	public void setPath(final String path) {
		this.path = path;

		if (this.path == null)
			this.path = "";
	}

	/**
	 * Returns the child's path, not its text; an index at or past the child count throws.
	 */
	public String getChildValue(final int index) throws CryptoException {
		if (index >= itemCount())
			throw Errors.indexOutOfRange(getValue(), index);

		return getItem(index).getPath();
	}

	/**
	 * The upper bound is the schema's child count, so a write may land past the current children,
	 * and getOrCreateChild pads the gap.
	 */
	public void setChildValue(final int index, final String value) throws CryptoException {
		if (index < 0 || index >= getChildLimit())
			throw Errors.indexOutOfRange(getValue(), index);

		getOrCreateChild(index).setPath(value);
	}

	public SchemaElement getSchemaNode() {
		return schema;
	}

	/**
	 * Unlike bind, this keeps the path and existing children and rebinds each child to the schema
	 * child at the same position.
	 */
	public void setSchemaNode(final SchemaElement value) {
		this.schema = value;

		if (this.schema != null) {
			this.text = this.schema.getName();
			this.defaultText = this.schema.getDefault();

			if (this.schema.isComposite()) {
				final CompositeSchema sc = (CompositeSchema) this.schema;

				for (int i = 0; i < itemCount(); i++)
					getItem(i).setSchemaNode(sc.getChild(i));
			}
		}
	}

	/**
	 * A bound node's shape comes from its schema alone; only an unbound node looks at how many
	 * children it actually holds.
	 */
	public boolean hasChildren() {
		if (this.schema != null)
			return this.schema.isComposite();

		return itemCount() > 0;
	}

	public ComponentNode getChild(final int index) {
		if (itemCount() <= index)
			return null;

		return getItem(index);
	}

	public int getChildCount() {
		return itemCount();
	}

	// number of children without trailing empty optional ones
	public int getTrimmedChildCount() {
		// Walks back from the last child: with children a, "" and "" all optional, indexes 2 and 1
		// are dropped and the count ends at 1. The recursive call means a child counts as empty
		// only if its own subtree trims to nothing.
		int count = itemCount();

		for (int i = count; i > 0; i--) {
			final ComponentNode child = getItem(i - 1);

			if (child.isPathEmpty() && child.getTrimmedChildCount() == 0 && (this.isOptional() || child.isOptional()))
				count--;
			else
				break;
		}

		return count;
	}

	/**
	 * An unbound node is treated as optional.
	 */
	public boolean isOptional() {
		return this.schema == null || this.schema.isOptional();
	}

	public boolean isPathEmpty() {
		return this.path == null || this.path.length() == 0;
	}

	/**
	 * An unbound child takes the schema child at the position it is appended to; a simple schema
	 * with a child raises error 1099.
	 */
	public void addChild(final ComponentNode child) {
		final int index = itemCount();

		if (child.getSchemaNode() == null && this.schema != null) {
			if (this.schema.isComposite()) {
				final CompositeSchema sc = (CompositeSchema) this.schema;

				child.setSchemaNode(sc.getChild(index));
			} else {
				final String format = "Schema says component " + getValue() + " is simple, but document contains composites.";
				throw new CryptoException(1099, format);
			}
		}

		addItem(child);
	}

	/**
	 * A leaf is written unless it is both optional and empty. A composite writes the separator
	 * only between children, and trims trailing empty optional children unless all is set.
	 */
	public void appendTo(final WriteOptions options, final boolean all, final StringBuilder output) {
		if (!this.hasChildren()) {
			if (!isOptional() || !isPathEmpty())
				ComponentWriter.write((SchemaType) this.schema, getPath(), options, output);
		} else {
			final int count = all ? getChildCount() : getTrimmedChildCount();

			for (int i = 0; i < count; i++) {
				final ComponentNode child = getItem(i);
				child.appendTo(options, all, output);

				if (i < count - 1)
					output.append(options.getSeparator());
			}
		}
	}

	public void writeTo(final WriteContext context, final int index, final ErrorSink errors) {
		if (hasChildren()) {
			validateChildren(context, index, errors);
		} else {
			WriteContext.writeComponent(context, errors, (SchemaType) this.schema, getPath(), index, 0);
		}
	}

	@Override
	public Object clone() {
		final ComponentNode clone = new ComponentNode();

		clone.schema = this.schema;
		clone.text = this.text;
		clone.defaultText = this.defaultText;

		// Children are attached after the flag is set on the clone.
		clone.setActive(this.active);

		// A composite clone receives each of this node's child objects through addChild, while a
		// leaf clone copies the path.
		if (hasChildren()) {
			for (int i = 0; i < itemCount(); i++)
				clone.addChild(getItem(i));
		} else {
			clone.path = this.path;
		}

		return clone;
	}

	// creates the child at index, padding any gap with empty children
	private ComponentNode getOrCreateChild(final int index) {
		// When unbound, sc is null and the new children stay unbound. Example: with 2 children and
		// index 4, fillers go in at 2 and 3, then the node at 4. An existing but null slot is
		// replaced in place.
		final CompositeSchema sc = (CompositeSchema) this.schema;
		final int count = this.itemCount();
		ComponentNode child = null;

		if (index < count)
			child = this.getItem(index);

		if (child == null) {
			final ComponentNode node = new ComponentNode();

			initChild(node, sc, index);

			if (index < count) {
				this.setItem(node, index);
			} else {
				if (index >= count)
					for (int i = count; i < index; i++) {
						final ComponentNode filler = new ComponentNode();

						initChild(filler, sc, i);

						this.addItem(filler);
					}

				this.addItem(node);
			}

			child = this.getItem(index);
		}

		return child;
	}

	/**
	 * An unbound node gets a fixed large cap; a bound one is limited to the composite's child
	 * count.
	 */
	private int getChildLimit() {
		if (this.schema == null)
			return 999999999;

		final CompositeSchema compositeSchema = (CompositeSchema) this.schema;

		return compositeSchema.getChildCount();
	}

	private void initChild(final ComponentNode node, final CompositeSchema sc, final int i) {
		if (sc != null)
			node.bind(sc.getChild(i));
	}

	/**
	 * Forwards to the sink with the context's source id and name plus the fixed codes "000" and
	 * "8".
	 */
	private void reportError(final ErrorSink errors, final int errId, final String text, final WriteContext context, final String id, final int rowNum, final int offset, final int length) {
		errors.report(errId, text, context.getSourceId(), context.getSourceName(), "000", "8", id, rowNum, offset, length);
	}

	/**
	 * Without a sink nothing is checked. An optional composite with no children, or with an empty
	 * first child, is skipped entirely. Children are written with 1-based positions.
	 */
	private void validateChildren(final WriteContext context, final int rowNum, final ErrorSink errors) {
		if (errors == null) return;

		ComponentNode firstChild = null;

		if (this.isOptional()) {
			if (this.itemCount() <= 0) return;

			firstChild = this.getItem(0);

			if (firstChild.isPathEmpty()) return;
		}

		// A segment's (Row's) children are its elements, at their own positions; a composite's are its components.
		for (int i = 0; i < this.itemCount(); i++) {
			final ComponentNode child = this.getItem(i);
			child.writeTo(this instanceof Row ? context : context.inComposite(rowNum), i + 1, errors);
		}

		// Only the first schema child beyond those present is checked; if it is required, error 13
		// spans the row's start and end offsets.
		if (this.schema != null) {
			final CompositeSchema sc = (CompositeSchema) this.schema;

			if (sc.getChildCount() <= this.itemCount()) return;

			final SchemaElement childSchema = sc.getChild(this.itemCount());

			if (!childSchema.isOptional())
				reportError(errors,
						13,
						"Sub component " + childSchema.getName() + " is required, but it's missing.",
						context, "1", rowNum, context.getStart(rowNum), context.getEnd(rowNum)
				);
		}
	}
}
