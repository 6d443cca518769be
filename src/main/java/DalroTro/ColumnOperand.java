package DalroTro;

import java.util.List;

// One side of a comparison that a query builder may send to the service: the column (with the name as written) or the value text (an IN list's values in values).
public class ColumnOperand {
  public ColumnMeta column;
  public String text;
  public List<String> values;

  public ColumnOperand(ColumnMeta column, String text, List<String> values) {
    this.column = column;
    this.text = text;
    // The list is kept as passed; the fields stay public and writable after construction.
    this.values = values;
  }
}
