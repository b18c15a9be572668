package DalriNex;

class TripleSequenceCodec extends BmpString
{

    public TripleSequenceCodec()
    {
        tag = 48;
    }

    @Override
    public void encode(BerBuffer berbuffer)
        throws ProtocolException2
    {
        BerBuffer berbuffer1 = new BerBuffer();
        nameCodec.encode(berbuffer1);
        valueCodec.encode(berbuffer1);
        if(flagCodec.isPresent())
            flagCodec.encode(berbuffer1);
        berbuffer1.wrap(tag);
        berbuffer.append(berbuffer1.getBuffer(), berbuffer1.getOffset(), berbuffer1.getLength(), berbuffer1.getCapacity());
    }

    @Override
    public void decode(BerBuffer berbuffer)
        throws ProtocolException2
    {
        berbuffer = berbuffer.readNested();
        checkTag(berbuffer);
        nameCodec.decode(berbuffer);
        valueCodec.decode(berbuffer);
        if(berbuffer.peekTag() == 48)
        {
            flagCodec.setPresent(true);
            flagCodec.decode(berbuffer);
        } else
        {
            flagCodec.setPresent(false);
        }
        berbuffer.finish();
    }

    NameCodec nameCodec = new NameCodec();
    ContentInfo valueCodec = new ContentInfo();
    EncryptedData flagCodec = new EncryptedData();
}
