package DalroTro;

import java.util.ArrayList;
import java.util.List;

// Sets a SELECT's $SelectExpr (its select list as written out) and $SelectCols (the columns it names,
// '*' for all) as variables of the request, for the provider's use.
public class SelectExprPopulator {

  /**
   * Sets both variables; an empty select list leaves both of them as empty strings.
   */
  public void populate(QueryRequest request) {
    List<String> expressions = new ArrayList<String>();
    List<String> columns = new ArrayList<String>();
    for (NamedExpression item : request.getSelect().getColumns()) {
      // An item with no expression of its own is written out as its own text.
      String text = item.getExpression() != null ? item.getExpression().toString() : item.toString();
      expressions.add(item.getAlias() != null ? text + " AS " + item.getAlias() : text);
      // Only '*' and plain column items add to $SelectCols; a computed item adds nothing.
      if (item instanceof WildcardColumn || item instanceof ColumnReference) columns.add(item.getName());
    }
    request.setVariable("$SelectExpr", String.join(", ", expressions));
    // Joined with a bare comma, unlike the ", " of $SelectExpr.
    request.setVariable("$SelectCols", String.join(",", columns));
  }
}
