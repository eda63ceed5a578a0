package BelraNia;

class CountedMessage extends BaseMessage {
	private int messageType = 0;

	public void setMessageType(int value) {
		this.messageType = value;
	}

	/**
	 * @return the messageType
	 */
	public int getMessageType() {
		return messageType;
	}

	@Override
	public byte[] encode() {
		PacketBuffer writer = new PacketBuffer();
		writer.writeInt(this.messageType);
		this.setOpcode(3);		
		this.setBody(writer.toByteArray());
	
		return super.encode();
	}

	@Override
	public void decode(byte[] packet) {
		super.decode(packet);

		// Read the message type back from the body.
		this.messageType = new PacketBuffer(this
				.getBody())
				.readInt();
	}
}
