package DalriNex;

class TripleSequenceCodec extends Element
{

    public TripleSequenceCodec()
    {
        tag = 48;
    }

    @Override
    public void encode(BerEncoder berbuffer)
        throws ExtensionException
    {
        BerEncoder berbuffer1 = new BerEncoder();
        nameCodec.encode(berbuffer1);
        valueCodec.encode(berbuffer1);
        if(flagCodec.isPresent())
            flagCodec.encode(berbuffer1);
        berbuffer1.wrap(tag);
        berbuffer.write(berbuffer1.toByteArray());
    }

    @Override
    protected int decodeContents(byte[] bytes, int pos)
    {
        pos = nameCodec.decode(bytes, pos);
        pos = valueCodec.decode(bytes, pos);
        if(peekTag(bytes, pos) == 48)
        {
            flagCodec.setPresent(true);
            pos = flagCodec.decode(bytes, pos);
        } else
        {
            flagCodec.setPresent(false);
        }
        return endDecode(bytes, pos);
    }

    Version nameCodec = new Version();
    ContentInfo valueCodec = new ContentInfo();
    EncryptedData flagCodec = new EncryptedData();
}
