package DalriNex;

/**
 * All fields are public and mutable; payload stays null until a caller assigns it.
 */
class RawRecord {
    
    public short flags;
    public long timestamp;
    public byte[] payload;
    
    public RawRecord() {
        flags = 0;
        timestamp = 0;
        payload = null;
    }
    
}
