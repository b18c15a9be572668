package DalriNex;

class TripleSectionWriter extends Element {
    ODataListOptions signerInfos = new ODataListOptions();
    ODataListOptions certificates = new ODataListOptions();
    ODataListOptions crls = new ODataListOptions();

    public TripleSectionWriter() {
        this.tag = 48;
    }

    @Override
    public void encode(BerEncoder encoderOut) throws ExtensionException {
        BerEncoder out = new BerEncoder();
        this.signerInfos.writeOptions(out);
        this.certificates.writeOptions(out);
        this.crls.writeOptions(out);
        out.writeTag(this.tag);
        encoderOut.write(out.toByteArray());
    }

    @Override
    protected int decodeContent(byte[] bytesIn, int start) {
        int p = this.signerInfos.decodeFrom(bytesIn, start);
        if(!this.signerInfos.decoded) {
            return p;
        } else {
            p = this.certificates.decodeFrom(bytesIn, p);
            if(!this.certificates.decoded) {
                return p;
            } else {
                p = this.crls.decodeFrom(bytesIn, p);
                return !this.crls.decoded?p:this.decodeTail(bytesIn, p);
            }
        }
    }
}
