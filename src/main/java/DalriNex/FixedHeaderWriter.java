package DalriNex;

class FixedHeaderWriter extends Element {
    public FixedHeaderWriter() {
        this.tag = 12;
    }

    @Override
    public void encode(BerEncoder out) throws ExtensionException {
        out.writeTagged(this.data, this.tag);
    }
}
