package DalroTro;

import java.util.ArrayList;
import java.util.List;

// Collects the items a script pushes, as copies in push order (the script's results).
public class ResultCollector implements PushCallback {
  private final List<DataItem> results = new ArrayList<DataItem>();

  @Override
  public void onPush(ExecutionContext context, Item item) {
    // Each push appends, so the list is in push order and an item pushed twice appears twice.
    results.add(Item.convert(item, false));
  }

  public List<DataItem> getResults() {
    // The live list is returned; it keeps growing while pushes continue.
    return results;
  }
}
