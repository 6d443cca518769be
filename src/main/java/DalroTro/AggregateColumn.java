package DalroTro;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

// An aggregate over one column or expression with an accumulator per group, base of DecimalAggregate and BatchOperation; also ListAggregateBase.
public class AggregateColumn {
  private final EvaluationContext context;
  private final ColumnMeta column;
  private final TypeConfiguration types;
  private final List<String> sources = new ArrayList<String>();
  private final List<String> nullSources = new ArrayList<String>();
  private final List<String> keySources = new ArrayList<String>();

  /** One row's value as the accumulators take it: empty when NULL. */
  public static class RowValue implements Accumulator {
    private final DataValue value;

    public RowValue(DataValue value) {
      this.value = value;
    }

    public Object getValue() {
      return value;
    }

    public void addValue(Object other) {
      throw new UnsupportedOperationException("A row value takes no values.");
    }

    public void removeValue(Object other) {
      throw new UnsupportedOperationException("A row value takes no values.");
    }

    public boolean isEmpty() {
      return value.isNull();
    }

    public int merge(Accumulator other, TypeConfiguration types) {
      throw new UnsupportedOperationException("A row value takes no values.");
    }

    public int getCount() {
      return isEmpty() ? 0 : 1;
    }

    public int getSize() {
      return 1;
    }
  }

  public AggregateColumn(EvaluationContext context, ColumnMeta column, TypeConfiguration types) {
    this.context = context;
    this.column = column;
    this.types = types;
  }

  public ColumnMeta getColumn() {
    return column;
  }

  public TypeConfiguration getTypeConfiguration() {
    return types;
  }

  /** The group's accumulator; past the end of the list a new one, which add() stores. */
  protected AbstractAccumulator getAccumulator(AccumulatorList dataset, int index, boolean suppressContextChange) {
    return (AbstractAccumulator) (dataset.size() <= index ? new CollectingAccumulator() : dataset.getItem(index));
  }

  protected Accumulator accumulate(AbstractAccumulator accum, Accumulator row) throws Exception {
    accum.addValue(row);
    return accum;
  }

  protected Accumulator complete(AbstractAccumulator accum) throws Exception {
    if (accum instanceof CollectingAccumulator && !accum.isEmpty()) {
      ((CollectingAccumulator) accum).finish(getTypeCode(), types);
    }
    return accum;
  }

  /** Names the value that feeds the aggregate. */
  public void bindValue(String mergeValue, Expression rightValue, Expression leftValue, Expression timestampValue, boolean forceNullValue) throws Exception {
    addSource(mergeValue);
  }

  protected void addSource(String name) {
    sources.add(name);
  }

  protected void addNullSource(String name) {
    nullSources.add(name);
  }

  protected void addKeySource(String name) {
    keySources.add(name);
  }

  public boolean isNumeric() {
    return false;
  }

  /** The java.sql.Types code of the column. */
  public int getTypeCode() {
    return column.getDataType();
  }

  /** Adds a row's value (NULL is skipped) to the group's accumulator; groups are numbered from 0 in order. */
  public void add(AccumulatorList groups, int group, DataValue value) throws SQLException {
    try {
      AbstractAccumulator accum = getAccumulator(groups, group, false);
      if (group >= groups.size()) groups.add(accum);
      accumulate(accum, new RowValue(value));
    } catch (Exception e) {
      throw new SQLException(ConfigReader.getErrorMessage(e), "22018", e);
    }
  }

  /** The group's completed accumulator: an empty one for a group that took no value. */
  public Accumulator result(AccumulatorList groups, int group) throws SQLException {
    try {
      return complete(getAccumulator(groups, group, true));
    } catch (SQLException e) {
      throw e;
    } catch (Exception e) {
      throw new SQLException(ConfigReader.getErrorMessage(e), e);
    }
  }
}
