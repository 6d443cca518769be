/*
 * Aggregate column for decimal values. Each row is added to a DecimalAccumulator configured from
 * the column's precision, scale and rounding mode, and bindValue registers a merge value as a data
 * source, a null source or a key source.
 */
package DalroTro;

public class DecimalAggregate extends AggregateColumn {
   public DecimalAggregate(EvaluationContext context, ColumnMeta table, TypeConfiguration configuredTypes) {
      super(context, table, configuredTypes);
   }

   /**
    * An index past the end of the dataset gets a fresh accumulator starting at 0.0; an existing
    * one is reused.
    */
   @Override
   protected AbstractAccumulator getAccumulator(AccumulatorList dataset, int index, boolean suppressContextChange) {
      return dataset.size() <= index?new DecimalAccumulator(0.0D):(AbstractAccumulator)dataset.getItem(index);
   }

   /**
    * A merge value becomes a plain source only when there is no timestamp expression. The null and
    * key registrations are independent, so one value can be registered up to three times.
    * rightValue and leftValue are not used.
    */
   @Override
   public void bindValue(String mergeValue, Expression rightValue, Expression leftValue, Expression timestampValue, boolean forceNullValue) throws Exception {
      if(timestampValue == null) {
         this.addSource(mergeValue);
      }

      if(forceNullValue) {
         this.addNullSource(mergeValue);
      }

      if(this.getColumn().isKey()) {
         this.addKeySource(mergeValue);
      }

   }

   @Override
   protected Accumulator accumulate(AbstractAccumulator accum, Accumulator row) throws Exception {
      // Each call applies the column's precision, scale and rounding to the accumulator and adds the
      // row value.
      DecimalColumn col = (DecimalColumn)this.getColumn();
      ((DecimalAccumulator)accum).configure(col.getPrecision(), col.getScale(), col.getRoundingMode() != 0);
      accum.addValue(row);

      return accum;
   }

   @Override
   public boolean isNumeric() {
      return true;
   }

   /**
    * Reports type code 8 whatever the column's own type.
    */
   @Override
   public int getTypeCode() {
      return 8;
   }
}
