/*
 * Holds the item nodes, rule expressions and evaluation context of one rule set. The constructor
 * copies both arrays into NodeLists in their original order, items first and then rules, and
 * stores the context last. Null arrays make it throw NullPointerException. The getters return the
 * live lists, so changes made through them alter this set.
 */
package DalroTro;

public final class RuleSet {
   private NodeList<ItemNode> items = new NodeList<>();
   private NodeList<ExpressionNode> rules = new NodeList<>();
   private EvaluationContext context;

   public RuleSet(ExpressionNode[] rules, ItemNode[] items, EvaluationContext context) {
      int itemIndex = 0;

      while(true) {
         if (itemIndex >= items.length) {
            int ruleIndex = 0;

            while(true) {
               if (ruleIndex >= rules.length) {
                  this.context = context;
                  return;
               }

               this.rules.add(rules[ruleIndex]);
               ++ruleIndex;
            }
         }

         this.items.add(items[itemIndex]);
         ++itemIndex;
      }
   }

   public NodeList<ItemNode> getItems() {
      return this.items;
   }

   public NodeList<ExpressionNode> getRules() {
      return this.rules;
   }

   public EvaluationContext getContext() {
      return this.context;
   }
}
