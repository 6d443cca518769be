package DalroTro;

// How a connection treats empty or NULL values of INSERT and UPDATE (the code's getEmptyValueMode/getNullValueMode): a setting's value, one keyword for inserts and one for updates ("IGNOREININSERT,UPDATETONULL"), upper case.
public class ValueMode {
  private String insertMode;
  private String updateMode;

  public ValueMode(String setting) {
    // A null setting leaves both modes null. A keyword holding both words counts for inserts, and
    // a later keyword of the same kind wins.
    for (String keyword : ConfigReader.split(setting == null ? "" : setting.toUpperCase(), ",")) {
      keyword = keyword.trim();
      if (keyword.contains("INSERT")) insertMode = keyword; else if (keyword.contains("UPDATE")) updateMode = keyword;
    }
  }

  public String getInsertMode() {
    return insertMode;
  }

  public String getUpdateMode() {
    return updateMode;
  }
}
