/*
 * Carries one int: encode writes it to a PacketBuffer and sets type 3 and the payload before the
 * base encode runs, and decode lets the base class restore the payload before reading the int
 * back.
 */
package DalroTro;

/**
 * Message subtype for integer payloads.
 */
class IntegerMessage extends BaseMessage {
    private int data = 0;

    public void setValue(int value) {
        this.data = value;
    }

    public int getValue() {
        return this.data;
    }

    @Override
    public byte[] encode() {
        PacketBuffer pb = new PacketBuffer();
        pb.writeInt(data);

        setType(3);
        setPayload(pb.toBytes());

        return super.encode();
    }

    @Override
    public void decode(byte[] bytes) {
        super.decode(bytes);

        PacketBuffer pb = new PacketBuffer(this.getPayload());
        this.data = pb.readInt();
    }
}
