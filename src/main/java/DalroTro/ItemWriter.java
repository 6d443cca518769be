package DalroTro;

// Writes the items of a script run to its context's output as they arrive.
public interface ItemWriter {
  void begin(ExecutionContext session) throws ProviderException;

  /**
   * Called for each item as it arrives, not once the run is done.
   */
  void writeItem(ExecutionContext session, DataItem item) throws ProviderException;
}
