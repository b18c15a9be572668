package DalriNex;

class IntegerElement extends Element {

    public IntegerElement() {
        tag = 0x03;
    }

    @Override
    public void write(ElementWriter objStream) throws ExtensionException {
        objStream.writeElement(value, tag);
    }
    
}
