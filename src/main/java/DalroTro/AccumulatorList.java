package DalroTro;

import java.util.ArrayList;

// The accumulators of one aggregate, one per group, by group number.
public class AccumulatorList extends ArrayList<Accumulator> {

  public Accumulator getItem(int index) {
    return get(index);
  }
}
