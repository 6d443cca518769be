package DalroTro;

// Receives each item that an operation pushes in the context it runs in.
public interface PushCallback {
  /**
   * Called for each pushed item, in the context of the push.
   */
  void onPush(ExecutionContext context, Item item) throws ProviderException;
}
