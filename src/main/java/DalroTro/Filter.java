package DalroTro;

// A condition of a statement's WHERE as a query builder sees it while deciding what the service filters (null condition: the whole WHERE).
public class Filter {
  private final AbstractHandler condition;

  /**
   * A null condition stands for the whole WHERE (FilterConstants.MATCH_ALL).
   */
  public Filter(AbstractHandler condition) {
    this.condition = condition;
  }

  public AbstractHandler getCondition() {
    return condition;
  }
}
