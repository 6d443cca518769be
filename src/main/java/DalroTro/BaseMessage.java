package DalroTro;

// The base of the typed messages (IntegerMessage): a type number and a payload.
/**
 * Encoded as the type, the payload's length and the payload.
 */
class BaseMessage {
  private int type;
  private byte[] payload = new byte[0];

  public int getType() {
    return type;
  }

  public void setType(int type) {
    this.type = type;
  }

  public byte[] getPayload() {
    return payload;
  }

  /**
   * The payload must not be null, because encode reads its length.
   */
  public void setPayload(byte[] payload) {
    this.payload = payload;
  }

  /**
   * A message of type 7 with 3 payload bytes encodes as the int 7, then the int 3, then the 3
   * bytes.
   */
  public byte[] encode() {
    PacketBuffer pb = new PacketBuffer();
    pb.writeInt(type);
    pb.writeInt(payload.length);
    pb.writeBytes(payload);
    return pb.toBytes();
  }

  public void decode(byte[] bytes) {
    PacketBuffer pb = new PacketBuffer(bytes);
    type = pb.readInt();
    // The length is read before the payload, matching the order in which encode writes them.
    payload = pb.readBytes(pb.readInt());
  }
}
