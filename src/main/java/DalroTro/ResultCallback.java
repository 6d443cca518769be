package DalroTro;

// Where a procedure's handler (an AbstractApiCall) sends its result: the context of the call, whose value item holds
// the call's values and whose pushed items are the result rows.
public interface ResultCallback {
  /**
   * The handler reads the call's values from this context and pushes each result row into it.
   */
  ServiceContext getContext();
}
