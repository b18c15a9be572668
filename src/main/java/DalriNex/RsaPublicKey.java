package DalriNex;

class RsaPublicKey extends Element
{

    public RsaPublicKey()
    {
        tag = 48;
    }

    @Override
    public void encode(BerEncoder berbuffer)
        throws ExtensionException
    {
        BerEncoder berbuffer1 = new BerEncoder();
        requestCodec.encode(berbuffer1);
        responseCodec.encode(berbuffer1);
        berbuffer1.wrap(tag);
        berbuffer.write(berbuffer1.toByteArray());
    }

    @Override
    public void decode(DerReader berbuffer)
        throws ExtensionException
    {
        berbuffer = berbuffer.readNested();
        checkTag(berbuffer);
        requestCodec.decode(berbuffer);
        responseCodec.decode(berbuffer);
        berbuffer.finish();
    }

    IntegerElement requestCodec = new IntegerElement();
    IntegerElement responseCodec = new IntegerElement();
}
