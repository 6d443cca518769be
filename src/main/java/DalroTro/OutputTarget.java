package DalroTro;

// Where a script's output goes: its description (TargetInfo) and the step that completes it.
public interface OutputTarget {
  TargetInfo getInfo();

  /**
   * Completes the output; failures come as ProviderException.
   */
  void commit(ExecutionContext context) throws ProviderException;
}
