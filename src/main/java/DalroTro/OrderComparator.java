package DalroTro;

import java.util.Comparator;

// Orders the "other:order" numbers of feed fields: ascending, the empty places (null) last; no other name in the code.
public class OrderComparator implements Comparator<Object> {
  @Override
  public int compare(Object a, Object b) {
    // A null sorts after every number, and two nulls are equal.
    if (a == null || b == null) return a == null ? (b == null ? 0 : 1) : -1;
    // Non-null values must be Integer, or the cast throws ClassCastException.
    return Integer.compare((Integer) a, (Integer) b);
  }
}
