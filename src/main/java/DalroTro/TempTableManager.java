package DalroTro;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

// The temporary tables of a connection (such as CreateUserTable#TEMP): columns and rows held in memory for the statement that fills them and the script that reads them.
public class TempTableManager {
  private final Hashtable<String, ColumnMeta[]> columns = new Hashtable<String, ColumnMeta[]>();
  private final Hashtable<String, List<DataItem>> rows = new Hashtable<String, List<DataItem>>();

  /** Makes the table empty with these columns, replacing one of the same name (compared without case). */
  public void createTable(String name, ColumnMeta[] tableColumns) {
    columns.put(name.toLowerCase(), tableColumns);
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
