/*
 * Frames outgoing packets with a two-byte big-endian length and reassembles the incoming reply on
 * the same channel. writePacket resets the receive state, so each reply is parsed from its header.
 * onData collects the header across calls, forwards payload bytes to the handler, and finishes the
 * channel once the announced length has arrived.
 */
package DalriNex;

class PacketWriter implements PacketListener {
    
    private PacketHandler handler;
    private SocketComponent channel;
    private int remaining;
    private int headerBytes;
    
    public PacketWriter(PacketHandler parent, SocketComponent ch) {
        handler = parent;
        channel = ch;
        remaining = 0;
        headerBytes = 0;
    }

    public void writePacket(byte[] packet) {
        // Clears the header and byte count left from any earlier reply before sending.
        remaining = 0;
        headerBytes = 0;
        ByteBuilder builder = new ByteBuilder();
        // The prefix holds packet.length as two bytes, high byte first.
        builder.appendByte((byte)(packet.length >> 8 & 0xff));
        builder.appendByte((byte)(packet.length & 0xff));
        builder.appendBytes(packet);
        channel.sendBytes(builder.toByteArray());
    }

    public void onWarning(int code, String message) {
    }

    public void onNotice(String source, int code, String message) {
    }

    public void onData(byte[] data, boolean last) {
        int offset;
        // the first two bytes carry the big-endian payload length
        for (offset = 0; headerBytes < 2 && offset < data.length; offset++) {
            headerBytes++;
            // The first header byte is shifted left by 8, the second by 0. For example, 0x01 then
            // 0x2C gives remaining = 300, whether both bytes arrive in one chunk or in two.
            remaining |= (data[offset] & 0xff) << 8*(2 - headerBytes);
        }
        // A chunk made only of header bytes forwards nothing. Later chunks start at offset 0, so
        // no copy is needed.
        if (headerBytes == 2 && offset < data.length) {
            if(offset > 0){
                byte[] temp = new byte[data.length - offset];
                NetUtil.copyBytes(data, offset, temp, 0, temp.length);
                data = temp;
            }
            handler.handlePacket(data, channel.getRemoteHost(), channel.getRemotePort());
            // When the bytes received reach or pass the announced length, the channel is finished.
            // Any exception from finishing is ignored.
            remaining -= data.length;
            if (remaining <= 0) {
                try {
                    channel.finish(false);
                } catch (ExtensionException ex) {
                }
            }
        }
    }

    public void onInfo(int seq, String text) {
    }

    public void onFailure(int code, String message) {
        handler.onError(code, message);
    }

    public void onComplete() {
    }
    
}
