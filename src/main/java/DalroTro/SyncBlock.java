package DalroTro;

import java.util.ArrayList;
import java.util.List;

// The statements of one sync element of an updategram, in document order.
public class SyncBlock {
  private final List<SyncStatement> statements = new ArrayList<SyncStatement>();

  void add(SyncStatement statement) {
    // Statements stay in the order added. get throws for an index outside 0 to size minus 1.
    statements.add(statement);
  }

  public int size() {
    return statements.size();
  }

  public SyncStatement get(int index) {
    return statements.get(index);
  }
}
