package DalroTro;

// A numeric column as DecimalAggregate sums it: precision, scale and rounding mode (1: round half up to a declared scale; 0: exact).
public class DecimalColumn extends ColumnMeta {
  private final int roundingMode;

  public DecimalColumn(ColumnMeta source) {
    super(source.getColumnName(), source.getDataType(), source.getColumnSize());
    setPrecision(source.getPrecision());
    setScale(source.getScale());
    // Any positive scale rounds half up to it; scale 0 or below keeps the sum exact.
    this.roundingMode = source.getScale() > 0 ? 1 : 0;
  }

  public int getRoundingMode() {
    return roundingMode;
  }
}
