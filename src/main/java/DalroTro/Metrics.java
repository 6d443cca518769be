package DalroTro;

// ResultWriter under the name the listings code uses: records the count of rows a call changed.
public class Metrics extends ResultWriter {
  /**
   * The same as write(config, changed); only the name differs.
   */
  public static void record(ExecutionContext config, int changed) {
    write(config, changed);
  }
}
