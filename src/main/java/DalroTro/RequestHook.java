package DalroTro;

// Receives the output of a GzipDecoder: bytes it encoded, or bytes it decoded.
public interface RequestHook {
  void onEncoded(byte[] data);

  void onDecoded(byte[] data);
}
