package DalroTro;

// An ORDER BY column a query builder may ask the service to sort by.
public class OrderByColumn {
  private final String name;
  private final boolean descending;

  /**
   * When descending is false, the column sorts in ascending order.
   */
  public OrderByColumn(String name, boolean descending) {
    this.name = name;
    this.descending = descending;
  }

  public String getName() { return name; }
  public boolean isDescending() { return descending; }
}
