package DalroTro;

import java.util.Hashtable;

// How a JsonResultReader reads a body: where the rows are, the page token, column names from paths and arrays.
public class JsonOptions {
  /** Objects are flattened into their children; arrays stay as JSON text. */
  public static final int STANDARD = 0;
  /** Arrays are also flattened into their indexed elements. */
  public static final int EXPANDED = 1;

  int arrayMode = STANDARD;
  /**
   * Strict: unreadable JSON throws; otherwise the reader gives no rows.
   */
  boolean strict = true;
  String dataPath;
  Hashtable pathMappings;
  /**
   * Joins the steps of a column name below a row, as in "ShippingAddress.City".
   */
  char separator = '.';
  String pageTokenPath;
  String charset = "UTF-8";

  /** Objects are always flattened (STANDARD); kept for the callers that set it. */
  public void setMode(int mode) { }
  public void setStrict(boolean strict) { this.strict = strict; }
  /** The reader has the request's settings itself; kept for the callers that set them. */
  public void setSettings(RequestContext settings) { }
  /** The row elements: a path such as "/json/payload/Orders", or alternatives split by ',' (the deepest found wins). */
  public void setDataPath(String dataPath) { this.dataPath = dataPath; }
  /** Document paths whose value becomes a column: path -> column name. */
  public void setPathMappings(Hashtable pathMappings) { this.pathMappings = pathMappings; }
  public void setSeparator(char separator) { this.separator = separator; }
  /**
   * This, not setMode, chooses whether arrays are flattened (EXPANDED).
   */
  public void setArrayMode(int arrayMode) { this.arrayMode = arrayMode; }
  public void setPageTokenPath(String pageTokenPath) { this.pageTokenPath = pageTokenPath; }
  /**
   * A null or empty charset keeps the current one.
   */
  public void setCharset(String charset) { if (!ConfigReader.isNullOrEmpty(charset)) this.charset = charset; }
}
