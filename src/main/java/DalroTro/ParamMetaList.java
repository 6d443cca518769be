package DalroTro;

import java.util.ArrayList;

// The parameters of a stored procedure, by position (itemAt) and by name; each is a ColumnMeta, which the code also
// calls ParamMeta. FeedSubmitter calls the list FieldSet.
public class ParamMetaList extends ArrayList<ColumnMeta> {
  /**
   * Zero-based, like get(int).
   */
  public ColumnMeta itemAt(int index) {
    return get(index);
  }

  /** The parameters (this list), as the feed code reads them. */
  public java.util.List<ColumnMeta> getFields() {
    // Returns the list itself, not a copy, so changes made through it change this list.
    return this;
  }

  /** Whether a parameter has that name (compared without case). */
  public boolean contains(String name) {
    return get(name) != null;
  }

  /** The parameter of that name (compared without case), or null. */
  public ColumnMeta get(String name) {
    for (ColumnMeta param : this) {
      // When two parameters share a name ignoring case, the first one wins.
      if (param.getName().equalsIgnoreCase(name)) return param;
    }
    return null;
  }
}
