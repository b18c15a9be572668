package DalriNex;

class DualSequenceCodec extends Element
{

    public DualSequenceCodec()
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
    protected int decodeContents(byte[] bytes, int pos)
    {
        pos = requestCodec.decode(bytes, pos);
        pos = responseCodec.decode(bytes, pos);
        return endDecode(bytes, pos);
    }

    ODataListOptions requestCodec = new ODataListOptions();
    ODataListOptions responseCodec = new ODataListOptions();
}
