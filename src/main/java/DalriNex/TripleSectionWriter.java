/*
 * BER element with tag 48, the constructed SEQUENCE tag, holding three IntegerElement children
 * that are encoded and decoded in a fixed order.
 */
package DalriNex;

class TripleSectionWriter extends Element {
    IntegerElement signerInfos = new IntegerElement();
    IntegerElement certificates = new IntegerElement();
    IntegerElement crls = new IntegerElement();

    public TripleSectionWriter() {
        this.tag = 48;
    }

    @Override
    public void encode(BerEncoder encoderOut) throws ExtensionException {
        // The children go into a separate encoder so that wrap applies the tag to their combined
        // bytes.
        BerEncoder out = new BerEncoder();
        this.signerInfos.encode(out);
        this.certificates.encode(out);
        this.crls.encode(out);
        out.wrap(this.tag);
        encoderOut.write(out.toByteArray());
    }

    @Override
    protected int decodeContents(byte[] bytesIn, int start) {
        int p = this.signerInfos.decode(bytesIn, start);
        // Decoding stops at the first child that is not decoded and returns its position;
        // endDecode runs only after all three succeed.
        if(!this.signerInfos.decoded) {
            return p;
        } else {
            p = this.certificates.decode(bytesIn, p);
            if(!this.certificates.decoded) {
                return p;
            } else {
                p = this.crls.decode(bytesIn, p);
                return !this.crls.decoded?p:this.endDecode(bytesIn, p);
            }
        }
    }
}
