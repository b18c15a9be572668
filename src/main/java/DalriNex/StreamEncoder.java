/*
 * Streams data through a BlockEncoder in an explicit state machine. State 0 is not started, 3 is
 * encoding, 1 is finishing and 2 is done. Each decode call pulls the bytes to encode from the
 * inherited stream and writes them one at a time to the encoder. The encoder emits output through
 * write, which forwards it to the subscribed sink and adds to totalBytes. finish flushes the
 * encoder's tail once; later calls do nothing.
 */
package DalriNex;

class StreamEncoder extends AbstractStreamDecoder implements Subscriber {
    
    private int blockSize = 16;
    
    private BlockEncoder encoder = null;
    private DataSink sink = null;
    
    public StreamEncoder(int blkSize) {
        blockSize = blkSize;
        state = 0;
        stream = new BitBuffer();
        reset();
    }

    // deflates what is written into the sink (raw deflate); blockSize is the deflate level
    public StreamEncoder(ByteSink out) {
        // DEFAULT_COMPRESSION is -1 and is stored in blockSize, which then serves as the level
        // passed to BlockEncoder.
        this(java.util.zip.Deflater.DEFAULT_COMPRESSION);
        subscribe(out::write);
    }

    public void setLevel(int level) {
        blockSize = level;
    }

    public void flush() throws java.io.IOException {
        if (encoder != null) encoder.flush();
    }

    @Override
    public void finish() {
        // Once done (state 2), further finish calls stay in state 2 and decode returns at once.
        if (state != 2) state = 1;
        decode(null, 0, 4096);
    }

    @Override
    public int decode(byte[] buffer, int index, int sz) throws ExtensionException {
        try {
            switch (state) {
                case 0:
                    state = 3;
                    // Creates the encoder on first use, with sz as its size when positive and 4096
                    // otherwise. Case 3 falls through to the reading loop below.
                    encoder = new BlockEncoder(null, blockSize, this, (sz > 0 ? sz : 4096));
                    break;
                case 1:
                    if (encoder == null) {
                        // Covers finish before any decode. An encoder is still created so that an
                        // empty input yields a complete stream.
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
            // Reads until readUnsignedByte returns -1. Any exception while reading or encoding
            // becomes ExtensionException 104.
            if (!isInputExhausted()) {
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
            throw new ExtensionException(104, "Error encoding data.");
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
                throw new ExtensionException(104, "Error encoding data.");
            }
        }
        // Counts the bytes produced even when no sink is subscribed.
        totalBytes = (totalBytes + sz);
    }
    
}
