package DalroTro;

// A column as a cache target's CREATE TABLE writes it: the column and its text ("name" TYPE(n) NOT NULL).
public class ColumnDdl {
  private final ColumnDefinition column;
  private final String text;

  /**
   * Both values are kept as given; the text is not rebuilt from the column.
   */
  public ColumnDdl(ColumnDefinition column, String text) {
    this.column = column;
    this.text = text;
  }

  public ColumnDefinition getColumn() {
    return column;
  }

  public String getText() {
    return text;
  }
}
