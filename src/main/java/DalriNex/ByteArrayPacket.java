/*
 * Packet made of an int type and a byte payload, read from a PacketReader as type, then length,
 * then that many bytes, and written back by toBytes in the same order.
 */
package DalriNex;

class ByteArrayPacket {
    public int type = 0;
    public byte[] payload;

    ByteArrayPacket(PacketReader payloadIn) {
        this.payload = Encoding.EMPTY;
        this.type = payloadIn.readInt();
        this.payload = payloadIn.readBytes(payloadIn.readInt());
    }

    public ByteArrayPacket() {
        this.payload = Encoding.EMPTY;
        this.type = 0;
    }

    public ByteArrayPacket(int type, byte[] payload) {
        this.payload = Encoding.EMPTY;
        this.type = type;
        this.payload = payload;
    }

    public byte[] toBytes() {
        ByteBuilder host = new ByteBuilder();
        host.appendInt(this.type);
        // A null payload is written as length 0 with no bytes after it.
        int len = this.payload == null?0:this.payload.length;
        host.appendInt(len);
        if(len > 0) {
            host.appendBytes(this.payload);
        }

        return host.toByteArray();
    }
}
