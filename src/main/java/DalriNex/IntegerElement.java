package DalriNex;

class IntegerElement extends Element {

    public IntegerElement() {
        tag = 0x03;
    }

    @Override
    public void encode(BerEncoder objStream) throws ExtensionException {
        objStream.writeTagged(data, tag);
    }
    
}
