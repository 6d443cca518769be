package DalroTro;

// The options of a script run: how pushed items are handed on and how the output writers lay them out.
public class ScriptOptions {
  /** Push a flattened copy of the tag item (several values joined into one). */
  public boolean flattenItems = false;
  /** The console writer prints a table instead of name : value blocks. */
  public boolean tabular = false;
  /** The console writer's column width, as text; null keeps its default. */
  public String columnWidth = null;
  /** Further switches, comma separated (such as ex_non_rss). */
  public String flags = "";
}
