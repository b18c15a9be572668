/*
 * Element that encodes a prefix element and then a payload element into one buffer wrapped with
 * its own tag. It decodes them in the same order, each continuing from the position where the
 * previous one ended.
 */
package DalriNex;

class PrefixedCodec extends Element {
    Element prefixCodec;
    Element payloadCodec;

    public PrefixedCodec() {
        this.prefixCodec = new Element();
        this.payloadCodec = new Element();
        this.tag = 48;
    }

    @Override
    public void encode(BerEncoder out) throws ExtensionException {
        BerEncoder content = new BerEncoder();
        this.prefixCodec.encode(content);
        this.payloadCodec.encode(content);
        // The wrap happens only after both children are written, so the tag and length cover the
        // two of them together.
        content.wrap(this.tag);
        out.write(content.toByteArray());
    }

    @Override
    protected int decodeContents(byte[] data, int offset) {
        // Decoding stops at the first child that fails, and returns the position reached;
        // endDecode runs only after both children have decoded.
        int position = this.prefixCodec.decode(data, offset);
        if (!this.prefixCodec.decoded) {
            return position;
        } else {
            position = this.payloadCodec.decode(data, position);
            return !this.payloadCodec.decoded ? position : this.endDecode(data, position);
        }
    }
}
