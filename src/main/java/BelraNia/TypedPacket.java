package BelraNia;

class TypedPacket extends Packet {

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
    public byte[] serialize() {
        PacketBuffer operation = new PacketBuffer();
        operation.putInt(version);
        operation.putByte((byte) type);
        setMessageType(2);
        setPayload(operation.toByteArray());
        return super.serialize();
    }

    @Override
    public void deserialize(byte[] packet) {
        super.deserialize(packet);
        PacketBuffer strm = new PacketBuffer(getPayload());
        version = strm.getInt();
        type = strm.getByte() & 0xff;
    }

}
