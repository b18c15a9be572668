package DalriNex;

class Pkcs12Pfx extends Element
{

    public Pkcs12Pfx()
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
    public void decode(DerReader berbuffer)
        throws ExtensionException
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

    Version nameCodec = new Version();
    ContentInfo valueCodec = new ContentInfo();
    MacData flagCodec = new MacData();
}
