package DalroTro;

// Takes a result that nobody reads (a cache refresh's) and closes it.
public class ResultSink implements ExecutionCallback {
  @Override
  public void completed(ResultCursor result) {
    // A null result is ignored; closing only marks the cursor closed, its rows stay.
    if (result != null) result.close();
  }
}
