package DalroTro;

// The base of an aggregate's running value for one group (DecimalAccumulator, CollectingAccumulator): counts the non-NULL row values.
public abstract class AbstractAccumulator implements Accumulator {
  protected int count;

  @Override
  public void addValue(Object value) {
    Accumulator row = (Accumulator) value;
    if (row.isEmpty()) return;
    add((DataValue) row.getValue());
    count++;
  }

  @Override
  public void removeValue(Object value) {
    Accumulator row = (Accumulator) value;
    if (row.isEmpty()) return;
    remove((DataValue) row.getValue());
    count--;
  }

  protected abstract void add(DataValue value);

  protected abstract void remove(DataValue value);

  @Override
  public boolean isEmpty() {
    return count == 0;
  }

  /** The number of non-NULL values taken. */
  @Override
  public int getCount() {
    return count;
  }

  @Override
  public int getSize() {
    return count;
  }
}
