package DalroTro;

// A batch of one statement (its QueryOperation) that a connection's executor is asked to run as a whole, batchSize rows at a time.
public class BatchRequest {
  private final QueryOperation operation;
  private final int mode;
  private final Object options;
  private final Object batchSize;

  /**
   * batchSize is kept as the Object given; nothing here converts or range-checks it.
   */
  public BatchRequest(QueryOperation operation, int mode, Object options, Object batchSize) {
    this.operation = operation;
    this.mode = mode;
    this.options = options;
    this.batchSize = batchSize;
  }

  public QueryOperation getOperation() {
    return operation;
  }

  public Object getBatchSize() {
    return batchSize;
  }
}
