package DalroTro;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

// The temporary tables of a connection (such as CreateUserTable#TEMP): rows held in memory as items for the statement that fills them and the script that reads them.
public class TempTableManager {
  private final Hashtable<String, List<DataItem>> rows = new Hashtable<String, List<DataItem>>();

  /** Makes the table empty, replacing one of the same name (compared without case); its rows, being items, name their columns. */
  public void createTable(String name, ColumnMeta[] tableColumns) {
    rows.put(name.toLowerCase(), new ArrayList<DataItem>());
  }

  public void insertRow(String name, DataItem row) throws ProviderException {
    getRows(name).add(row);
  }

  /** The rows in the order they were inserted; an unknown table is an error. */
  public List<DataItem> getRows(String name) throws ProviderException {
    List<DataItem> table = name == null ? null : rows.get(name.toLowerCase());
    if (table == null) {
      throw new ProviderException("rsb:temptable", "The temporary table '" + name + "' does not exist.");
    }
    return table;
  }
}
