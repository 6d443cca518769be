package DalroTro;

// The part of a loaded script that runs one element (made by Validator).
public interface Node {
  /**
   * Runs the element with the given state; failures come as ProviderException.
   */
  void execute(Handler state) throws ProviderException;
}
