package DalroTro;

// Builds a SELECT in code: its items, the FROM table being that of a TableSelectItem.
public class SelectBuilder {
  private final SelectStatement select = new SelectStatement();

  public static SelectBuilder create() {
    return new SelectBuilder();
  }

  public SelectBuilder add(NamedExpression item) {
    select.columns.add(item);
    if (item instanceof TableSelectItem && select.table == null) select.table = item.getTable();
    return this;
  }

  public SelectStatement build() {
    return select;
  }
}
