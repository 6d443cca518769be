package DalroTro;

// Builds a SELECT in code: its items, the FROM table being that of a TableSelectItem.
public class SelectBuilder {
  private final SelectStatement select = new SelectStatement();

  public static SelectBuilder create() {
    return new SelectBuilder();
  }

  public SelectBuilder add(NamedExpression item) {
    select.columns.add(item);
    // The first TableSelectItem sets the FROM table; later ones never replace it.
    if (item instanceof TableSelectItem && select.table == null) select.table = item.getTable();
    return this;
  }

  /** A FROM built in code (ListingsItemsRequest): the table under this alias, set by table or derived. */
  public static SelectBuilder named(String alias) {
    SelectBuilder builder = new SelectBuilder();
    builder.select.alias = alias;
    return builder;
  }

  /** The schema table whose rows a VALUES table (derived) holds; the FROM is the VALUES table, so it is not read. */
  public SelectBuilder table(String tableName) {
    // The table name is not stored; the builder comes back unchanged.
    return this;
  }

  public SelectBuilder where(AbstractHandler condition) {
    select.setCriteria(condition);
    return this;
  }

  public SelectBuilder join(SelectStatement.Join join) {
    // A null join or sort item is ignored, so optional parts can be passed as they are.
    if (join != null) select.joins.add(join);
    return this;
  }

  public SelectBuilder orderBy(SelectStatement.SortItem sort) {
    if (sort != null) select.orderBy.add(sort);
    return this;
  }

  /** The VALUES table the rows come from. */
  public SelectBuilder derived(DerivedTable table) {
    // This replaces any table set by add.
    select.table = table;
    return this;
  }

  public SelectStatement build() {
    // The same statement object is returned each time, so later builder calls still change it.
    return select;
  }
}
