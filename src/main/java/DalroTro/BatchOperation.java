package DalroTro;

/**
 * Collects row values only when the column's type code is a character type, checked at the first non-empty row.
 */
public class BatchOperation extends AggregateColumn {
   private boolean collectValues = false;
   private boolean firstRow;

   public BatchOperation(EvaluationContext parent, ColumnMeta column, TypeConfiguration configuredTypes) {
      super(parent, column, configuredTypes);
      this.firstRow = true;
   }

   @Override
   protected AbstractAccumulator getAccumulator(AccumulatorList dataset, int index, boolean suppressContextChange) {
      // Indexes past the end of the list get a new, unstored accumulator.
      return dataset.size() <= index?new CollectingAccumulator():(AbstractAccumulator)dataset.getItem(index);
   }

   @Override
   protected Accumulator accumulate(AbstractAccumulator accum, Accumulator row) throws Exception {
      // at the first non-empty row the column's type decides whether values are collected at all
      if(this.firstRow && !row.isEmpty()) {
         int typeCode = this.getTypeCode();
         this.collectValues = typeCode == DataTypes.SQL.VARCHAR.getCode() || typeCode == DataTypes.SQL.NVARCHAR.getCode() || typeCode == DataTypes.SQL.CHAR.getCode() || DataTypes.SQL.isCharacterType(typeCode);
         // The decision is made once; later rows of other types follow it unchanged.
         this.firstRow = false;
      }

      if(this.collectValues) {
         accum.addValue(row);
      }

      return accum;
   }

   @Override
   protected Accumulator complete(AbstractAccumulator accum) throws Exception {
      if(accum != null && !accum.isEmpty()) {
         ((CollectingAccumulator)accum).finish(this.getTypeCode(), this.getTypeConfiguration());
         return accum;
      }
      return accum;
   }
}
