package DalroTro;

// An encoding split in two at the place where streamed content goes (from ContentInfo.encodeSplit).
class EncodedParts {
  final byte[] bytes;
  /**
   * Offset into bytes where the streamed content belongs; the bytes before it go out first.
   */
  final int splitIndex;

  EncodedParts(byte[] bytes, int splitIndex) {
    this.bytes = bytes;
    this.splitIndex = splitIndex;
  }
}
