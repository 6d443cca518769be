/*
 * Expression node that carries an enabled flag, a parent node and two value nodes without
 * evaluating anything: it reports a null value type and is never treated as constant. Cloning
 * copies the parent and both value nodes deeply. The secondary node may be null, but the parent
 * and primary are cloned without a null check.
 */
package DalroTro;

public final class EmptyLeafNode extends ExpressionNode {
   private final boolean enabled;
   private final ValueNode primary;
   private final ValueNode secondary;
   private final ExpressionNode parent;

   public EmptyLeafNode(boolean enabled, ExpressionNode parent, ValueNode primary, ValueNode secondary) {
      this.enabled = enabled;
      this.parent = parent;
      this.primary = primary;
      this.secondary = secondary;
   }

   @Override
   public boolean isConstant() {
      return false;
   }

   @Override
   public ValueType getValueType() {
      return ValueType.nullValue();
   }

   @Override
   public Object clone() {
      return new EmptyLeafNode(this.enabled, (ExpressionNode)this.parent.clone(), (ValueNode)this.primary.clone(), this.secondary == null ? null : (ValueNode)this.secondary.clone());
   }

   /**
    * Empty on purpose, so the owner expression is not passed down to the parent or the value
    * nodes.
    */
   @Override
   protected void setOwner(Expression owner) {
   }

   public boolean isEnabled() {
      return this.enabled;
   }

   public ValueNode getSecondary() {
      return this.secondary;
   }

   public ValueNode getPrimary() {
      return this.primary;
   }

   public ExpressionNode getParent() {
      return this.parent;
   }
}
