package DalroTro;

import java.math.BigDecimal;
import java.math.RoundingMode;

// The exact running sum of a SUM or AVG (DecimalAggregate), rounded half up to the column's scale when the column asks.
public class DecimalAccumulator extends AbstractAccumulator {
  private BigDecimal sum;
  private int scale;
  private boolean round;

  public DecimalAccumulator(double initial) {
    // valueOf goes through the double's shortest text, so 0.1 stays 0.1; stripping zeros turns
    // 2.50 into 2.5.
    this.sum = BigDecimal.valueOf(initial).stripTrailingZeros();
  }

  /** The precision is the column's; the sum keeps all its digits before the scale. */
  public void configure(int precision, int scale, boolean round) {
    this.scale = scale;
    this.round = round;
  }

  @Override
  protected void add(DataValue value) {
    sum = sum.add(number(value));
  }

  @Override
  protected void remove(DataValue value) {
    sum = sum.subtract(number(value));
  }

  private static BigDecimal number(DataValue value) {
    try {
      // The text is trimmed, and exponent forms such as "1E3" parse too. Anything else becomes an
      // IllegalArgumentException naming the text.
      return new BigDecimal(value.asString("").trim());
    } catch (NumberFormatException e) {
      throw new IllegalArgumentException("'" + value.asString("") + "' is not a number.");
    }
  }

  /** The sum as a BigDecimal. */
  @Override
  public Object getValue() {
    // Rounding happens only on read, so the sum stays exact: at scale 2, 2.345 reads 2.35 and
    // 2.344 reads 2.34.
    return round ? sum.setScale(scale, RoundingMode.HALF_UP) : sum;
  }

  @Override
  public int merge(Accumulator other, TypeConfiguration types) {
    // The other accumulator must be a DecimalAccumulator, else the cast throws; its count adds to
    // this one.
    sum = sum.add(((DecimalAccumulator) other).sum);
    count += other.getCount();
    return count;
  }
}
