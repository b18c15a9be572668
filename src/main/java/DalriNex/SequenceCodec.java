package DalriNex;

class SequenceCodec extends Element
{

    public SequenceCodec()
    {
        // 48 is 0x30, the BER tag for a constructed SEQUENCE.
        tag = 48;
    }

    @Override
    public void encode(BerEncoder berencoder)
        throws ExtensionException
    {
        // Fields go into a scratch encoder first so the contents are complete before wrap applies
        // the tag; the order must match decodeContents.
        BerEncoder berencoder1 = new BerEncoder();
        versionCodec.encode(berencoder1);
        extension.encode(berencoder1);
        berencoder1.wrap(super.tag);
        berencoder.write(berencoder1.toByteArray());
    }

    @Override
    protected int decodeContents(byte abyte0[], int i)
    {
        i = versionCodec.decode(abyte0, i);
        // Decoding stops at the first field that fails and returns the offset reached; endDecode
        // runs only after both fields decode.
        if(!versionCodec.decoded)
        {
            return i;
        } else
        {
            i = extension.decode(abyte0, i);
            if(!extension.decoded)
            {
                return i;
            } else
            {
                return endDecode(abyte0, i);
            }
        }
    }

    Version versionCodec = new Version();
    Element extension = new Element();

}
