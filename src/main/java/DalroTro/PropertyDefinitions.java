package DalroTro;

// A cursor over a property table of 19-entry records: hasNext moves to the next record, getField reads
// a field of the current one (0 name, 3 default, 4 choices, 5 description, 6 required).
public class PropertyDefinitions {
  public static final int RECORD_SIZE = 19;
  private final String[] table;
  private int record = -1;

  public PropertyDefinitions(String[] table) {
    this.table = table;
  }

  /** Moves to the next record; false when there is none. */
  public boolean hasNext() {
    // Moves on while the next record's first entry is in the table; with 38 entries, record 1
    // (entries 19 to 37) is the last.
    if ((record + 1) * RECORD_SIZE >= table.length) return false;
    record++;
    return true;
  }

  public String getField(int index) {
    // Valid only after hasNext returned true, while record is -1 no record is current; index runs
    // 0 to 18.
    return table[record * RECORD_SIZE + index];
  }

  public boolean isRequired() {
    return "true".equalsIgnoreCase(getField(6));
  }
}
