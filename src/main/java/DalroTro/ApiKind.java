package DalroTro;

// The API a request handler calls: the Selling Partner API.
public enum ApiKind {
  /**
   * SP is the only constant, so every handler's kind is SP.
   */
  SP
}
