package DalriNex;

class ByteArrayPacket {
    public int type = 0;
    public byte[] payload;

    ByteArrayPacket(PacketReader payloadIn) {
        this.payload = Bytes.EMPTY;
        this.type = payloadIn.readInt();
        this.payload = payloadIn.readBytes(payloadIn.readInt());
    }

    public ByteArrayPacket() {
        this.payload = Bytes.EMPTY;
        this.type = 0;
    }

    public ByteArrayPacket(int type, byte[] payload) {
        this.payload = Bytes.EMPTY;
        this.type = type;
        this.payload = payload;
    }

    public byte[] toBytes() {
        PacketWriter host = new PacketWriter();
        host.writeInt(this.type);
        int len = this.payload == null?0:this.payload.length;
        host.writeInt(len);
        if(len > 0) {
            host.writeBytes(this.payload);
        }

        return host.toByteArray();
    }
}
