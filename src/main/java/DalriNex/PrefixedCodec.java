package DalriNex;

class PrefixedCodec extends ASN1Octets {
    PrefixElement prefixCodec;
    PayloadElement payloadCodec;

    public PrefixedCodec() {
        this.prefixCodec = new PrefixElement();
        this.payloadCodec = new PayloadElement();
        this.tag = 48;
    }

    @Override
    public void encode(DerOutputStream out) throws AsnException {
        DerOutputStream content = new DerOutputStream();
        this.prefixCodec.encode(content);
        this.payloadCodec.encode(content);
        content.wrapWithTag(this.tag);
        out.write(content.toByteArray());
    }

    @Override
    protected int decodeContent(byte[] data, int offset) {
        int position = this.prefixCodec.decode(data, offset);
        if (!this.prefixCodec.decoded) {
            return position;
        } else {
            position = this.payloadCodec.decode(data, position);
            return !this.payloadCodec.decoded ? position : this.finishDecode(data, position);
        }
    }
}
