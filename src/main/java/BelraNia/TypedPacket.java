/*
 * Message with opcode 2 whose body holds a version int followed by one type byte. encode builds
 * that body and lets BaseMessage frame it; decode reverses this, reading type as unsigned so 0 to
 * 255 survive, while larger types keep only their low byte, e.g. 300 becomes 44.
 */
package BelraNia;

class TypedPacket extends BaseMessage {

    private int version = 0;

    private int type = 0;

    public void setVersion(int version) {
        this.version = version;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getVersion() {
        return version;
    }

    public int getType() {
        return type;
    }

    @Override
    public byte[] encode() {
        PacketBuffer operation = new PacketBuffer();
        operation.writeInt(version);
        operation.writeByte((byte) type);
        setOpcode(2);
        setBody(operation.toByteArray());
        return super.encode();
    }

    @Override
    public void decode(byte[] packet) {
        super.decode(packet);
        PacketBuffer strm = new PacketBuffer(getBody());
        version = strm.readInt();
        type = strm.readByte() & 0xff;
    }

}
