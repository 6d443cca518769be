package DalroTro;

import java.util.ArrayList;

/**
* Supplies the parent keys of child tables. For OrderItems queries it also copies the conditions on
* LastUpdateDate into the Orders subquery.
*/
public class OrderLastUpdateFilter extends TableFilterProvider{
    private ArrayList<ComparisonExpression> lastUpdateRows;
    public OrderLastUpdateFilter(ProviderConnection connection, SchemaManager links){
		super(connection, links);
		enabled = true;
	}

    @Override
    public ArrayList<ParentKey> getParentKeys(String alias)  throws ProviderException{
        ArrayList<ParentKey> filters = new ArrayList<ParentKey>();
        // OrderItems rows are keyed to their parent Orders row through AmazonOrderId; the key
        // carries no fixed values.
        if(ConfigReader.equalsIgnoreCase("OrderItems",alias)){
            ParentKey orderIdFilter = new ParentKey("AmazonOrderId", "Orders", "AmazonOrderId");
            filters.add(orderIdFilter);
        } else if(ConfigReader.equalsIgnoreCase("Subscriptions",alias)) {
            ParentKey notificationTypeFilter = new ParentKey("NotificationType", "Subscriptions", "NotificationType");
            // The allowed notification types come from the comma-separated "info:value" attribute
            // of the NotificationType column, so each listed type becomes one parent key value.
            ColumnMeta data = ConnectionStringParser.findColumn("NotificationType", ConnectionStringParser.getColumns(connection, alias));
            notificationTypeFilter.setValues(ConfigReader.split(data.getAttribute("info:value"), true, ","));
            filters.add(notificationTypeFilter);
        } else if(ConfigReader.isOneOf(new String[]{"InboundPackingOptions", "InboundPlacementOptions", "InboundPlanBoxes", "InboundPlanItems", "InboundPlanPallets","InboundTransportationOptions", "inboundpackinggroupboxes", "inboundpackinggroupitems","inbounddeliverywindowoptions","inbounddeliverychallandocument","inboundshipmentboxes","inboundshipmentpallets"},alias)){
            ParentKey inboundPlanFilter = new ParentKey("InboundPlanId","InboundPlan", "InboundPlanId");
            filters.add(inboundPlanFilter);
        }
        // Any other table gets an empty list, meaning it has no parent key.
        return filters;
    }

    @Override
    public void applyTo(SelectStatement stmt, TableReference table) throws ProviderException{
        // A fresh list on each call keeps conditions from one statement out of the next.
        lastUpdateRows = new ArrayList<ComparisonExpression>();
        // Collect first, then attach, so that every LastUpdateDate condition joined by AND
        // reaches the Orders subquery; one inside an OR is checked on the rows only.
        boolean orderItems = ConfigReader.equalsIgnoreCase(table.getName(), "OrderItems");
        if(orderItems) collectLastUpdateRows(stmt.getCriteria());
        super.applyTo(stmt, table);
        if(orderItems) attachLastUpdateRows(stmt.getCriteria());
    }

    /**
     * The orderItems call does not narrow by LastUpdateDate, the Orders call does: with such a condition the items come
     * through the Orders subquery also when the statement names the order ids.
     */
    @Override
    protected boolean throughParent() {
        return !lastUpdateRows.isEmpty();
    }

    /**
     * Walks both sides of every AND node and keeps comparisons with a LastUpdateDate column on
     * either side; operators other than that are ignored.
     */
    private void collectLastUpdateRows(Expression node){
        if(node instanceof LogicalExpression && ((LogicalExpression)node).getConnective() == LogicalOperator.And){
            collectLastUpdateRows(((LogicalExpression)node).getLeft());
            collectLastUpdateRows(((LogicalExpression)node).getRight());
        }else if(node instanceof ComparisonExpression){
            ComparisonExpression comparison = (ComparisonExpression)node;
            if( (comparison.getLeft() instanceof NamedExpression && ConfigReader.equalsIgnoreCase(((NamedExpression)comparison.getLeft()).getName(), "LastUpdateDate")) || 
		        (comparison.getRight() instanceof NamedExpression && ConfigReader.equalsIgnoreCase(((NamedExpression)comparison.getRight()).getName(), "LastUpdateDate"))) {
                lastUpdateRows.add(comparison);
            }
        }
    }

    /**
     * Adds each collected condition to every Orders subquery in the tree; subqueries on other
     * tables are left as they are.
     */
    private void attachLastUpdateRows(Expression node){
		if(node instanceof LogicalExpression){
			attachLastUpdateRows(((LogicalExpression)node).getLeft());
			attachLastUpdateRows(((LogicalExpression)node).getRight());
		}else if(node instanceof SubqueryExpression){
			if(lastUpdateRows != null && ConfigReader.equalsIgnoreCase(((SubqueryExpression)node).getQuery().getTableName(), "Orders")){
                for(ComparisonExpression lRow : lastUpdateRows){
                    ((SubqueryExpression)node).getQuery().addCondition(lRow);
                }
                
            }
		}
	}
}
