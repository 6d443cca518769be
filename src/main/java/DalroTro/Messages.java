package DalroTro;

// The categories of the request layer's log lines.
public enum Messages {
  REQUEST,
  RESPONSE
}
