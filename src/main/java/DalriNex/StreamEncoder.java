package DalriNex;

class StreamEncoder extends StreamCodec2 implements Subscriber {
    
    private int blockSize = 16;
    
    private BlockEncoder encoder = null;
    private DataSink sink = null;
    
    public StreamEncoder(int blkSize) {
        blockSize = blkSize;
        state = 0;
        engine = new BitBuffer();
        reset();
    }

    @Override
    public int processBytes(byte[] buffer, int index, int sz) throws ProtocolException2 {
        try {
            switch (state) {
                case 0:
                    state = 3;
                    encoder = new BlockEncoder(null, blockSize, this, (sz > 0 ? sz : 4096));
                    break;
                case 1:
                    if (encoder == null) {
                        encoder = new BlockEncoder(null, blockSize, this, sz);
                    }
                    encoder.finish();
                    state = 2;
                    return 0;
                case 2:
                default:
                    return 0;
                case 3:
            }
            int b;
            if (!isInputConsumed()) {
                do {
                    b = readUnsignedByte();
                    if (b != -1) {
                        encoder.write(b);
                    } else {
                        return 0;
                    }
                } while (true);
            }
        } catch(Exception ex) {
            throw new ProtocolException2(104, "Error encoding data.");
        }
        return 0;
    }
    
    public void subscribe(DataSink client) {
        sink = client;
    }

    public void write(byte[] buffer, int index, int sz) {
        if (sink != null) {
            try {
                sink.write(buffer, index, sz);
            } catch(Exception ex) {
            }
        }
        totalBytes = (totalBytes + sz);
    }
    
}
