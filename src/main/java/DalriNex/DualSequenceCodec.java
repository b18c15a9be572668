package DalriNex;

class DualSequenceCodec extends BmpString
{

    public DualSequenceCodec()
    {
        tag = 48;
    }

    @Override
    public void encode(BerBuffer berbuffer)
        throws ProtocolException2
    {
        BerBuffer berbuffer1 = new BerBuffer();
        requestCodec.encode(berbuffer1);
        responseCodec.encode(berbuffer1);
        berbuffer1.wrap(tag);
        berbuffer.append(berbuffer1.getBuffer(), berbuffer1.getOffset(), berbuffer1.getLength(), berbuffer1.getCapacity());
    }

    @Override
    public void decode(BerBuffer berbuffer)
        throws ProtocolException2
    {
        berbuffer = berbuffer.readNested();
        checkTag(berbuffer);
        requestCodec.decode(berbuffer);
        responseCodec.decode(berbuffer);
        berbuffer.finish();
    }

    FieldCodec requestCodec = new FieldCodec();
    FieldCodec responseCodec = new FieldCodec();
}
