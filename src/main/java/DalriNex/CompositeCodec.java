package DalriNex;

/// A BER SEQUENCE holding three consecutive components.
class CompositeCodec extends Element {
    Element stageOne;
    Element stageTwo;
    Element stageThree;

    public CompositeCodec() {
        stageOne = new Element();
        stageTwo = new Element();
        stageThree = new Element();
        // 0x30 is universal tag 16 with the constructed bit 0x20 set.
        tag = (byte) 0x30; //universal 16 constructed
    }

    /*********************************************************************
     *
     *   Encodes this instance to the BER buffer.
     *********************************************************************/
    @Override
    public void encode(BerEncoder reply) throws ExtensionException {
        //Use an intermediate buffer to create the contents.
        BerEncoder contentBuf = new BerEncoder();

        //Save the value sequence.
        stageOne.encode(contentBuf);
        // The encode order must match the decode order below; reordering these calls breaks
        // round-tripping.
        stageTwo.encode(contentBuf);
        stageThree.encode(contentBuf);

        //Add the sequence to the output buffer.
        contentBuf.wrap(this.tag);
        // The contents are built in a separate buffer first, so their full length is known when
        // they are wrapped with the tag.
        reply.write(contentBuf.toByteArray());

    }

    /**
     * Stops at the first component that fails to decode and returns the position reached.
     * endDecode runs only after all three components succeed.
     */
    @Override
    protected int decodeContents(byte[] bytes, int pos) {

        pos = stageOne.decode(bytes, pos);
        if (!stageOne.decoded)
            return pos;

        pos = stageTwo.decode(bytes, pos);
        if (!stageTwo.decoded)
            return pos;

        pos = stageThree.decode(bytes, pos);
        if (!stageThree.decoded)
            return pos;

        pos = endDecode(bytes, pos);

        return pos;
    }

}
